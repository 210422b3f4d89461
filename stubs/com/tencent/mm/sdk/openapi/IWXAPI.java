// Stand-in for the WeChat SDK's interface of the same name (the SDK is served by no registry here).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * Declares only handleIntent; the SDK's IWXAPI also registers apps and sends requests.
 */
public interface IWXAPI {
    /** Reads WeChat's response from the intent and hands it to handler; false when there is none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
