// Stand-in for the WeChat SDK's class of the same name (the SDK is served by no registry here).
package com.tencent.mm.sdk.modelbase;

/** WeChat's answer to a request of the app: errCode 0 is success. */
public class BaseResp {
    public int errCode;
    private final int type;

    /**
     * The SDK's BaseResp is abstract, and its subclasses supply getType.
     */
    public BaseResp(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
