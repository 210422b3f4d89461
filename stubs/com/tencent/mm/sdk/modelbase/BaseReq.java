// Stand-in for the WeChat SDK's class of the same name (the SDK is served by no registry here).
package com.tencent.mm.sdk.modelbase;

/** A request that WeChat hands to the app. */
public abstract class BaseReq {
}
