// Stand-in for the WeChat SDK's class of the same name (the SDK is served by no registry here).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    public static final int TYPE = 1;

    /** The answer to a login: code is the authorisation code. */
    public static class Resp extends BaseResp {
        /**
         * Only code is kept; the SDK's Resp also has state.
         */
        public String code;

        public Resp() {
            super(TYPE);
        }
    }
}
