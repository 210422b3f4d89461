/*
 * Starts WXEntryActivity with an intent holding the extras WXAPIFactory reads as a WeChat
 * response, then checks the toast shown and that the activity finishes.
 */
package com.pelronor.mdLoader.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * No EXTRA_CODE is set, so a login response carries a null code; create alone is enough here.
     */
    private static WXEntryActivity startWith(int type, int errCode) {
        Intent response = new Intent().putExtra(WXAPIFactory.EXTRA_TYPE, type).putExtra(WXAPIFactory.EXTRA_ERR_CODE, errCode);
        return Robolectric.buildActivity(WXEntryActivity.class, response).create().get();
    }

    @Test
    public void shareSuccessShowsToastAndFinishes() {
        // Type 2 is not SendAuth.TYPE, so it arrives as a plain BaseResp with errCode 0.
        WXEntryActivity activity = startWith(2, 0);
        assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelledLoginShowsToastAndFinishes() {
        WXEntryActivity activity = startWith(1, -2);
        assertEquals("操作取消！", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
