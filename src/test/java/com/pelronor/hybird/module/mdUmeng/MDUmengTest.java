/*
 * Robolectric tests of the page's umeng init call. They check that it sets up the analytics SDK
 * from the config asset, and that closing the page ends the session. One test shadows the SDK's
 * onPause to count its calls. The other shadows getThirdConfigInfo to supply an entry that has
 * only a key.
 */
package com.pelronor.hybird.module.mdUmeng;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.mdLoader.Page;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class MDUmengTest {

    /** The real SDK, but for onPause, which is counted. */
    @Implements(MobclickAgent.class)
    public static class ShadowCountingPause {
        /**
         * Counts onPause calls in place of running the SDK's own onPause.
         */
        static int pauses;

        @Implementation
        public static void onPause(Context context) {
            pauses++;
        }
    }

    @Test
    @Config(shadows = ShadowCountingPause.class, instrumentedPackages = "com.umeng.analytics")
    public void initStartsTheSessionWithTheShippedConfigAndClosingThePageEndsIt() {
        Page page = new Page();
        page.call("umeng", "init", "{}");

        // These values come from the config asset shipped with the app.
        assertEquals("your-umeng-app-key", AnalyticsConfig.getAppkey(page.activity));
        assertEquals("your-channel", AnalyticsConfig.getChannel(page.activity));
        // init alone must not pause the session.
        assertEquals(0, ShadowCountingPause.pauses);

        // Taking the activity through pause, stop and destroy must pause the session exactly once.
        page.controller.pause().stop().destroy();
        assertEquals(1, ShadowCountingPause.pauses);
    }

    /** A config whose "umeng" entry lacks its channel id. */
    @Implements(MDModlueUtil.class)
    public static class ShadowConfigWithoutChannel {
        @Implementation
        public static String getThirdConfigInfo(String name, Context context) {
            return "{\"android_app_key\":\"key-only\"}";
        }
    }

    @Test
    @Config(shadows = ShadowConfigWithoutChannel.class, instrumentedPackages = "com.pelronor.hybird.md.engine.util")
    public void entryWithoutChannelSetsTheKeyAlone() {
        Page page = new Page();
        page.call("umeng", "init", "{}");

        // The key alone is set.
        assertEquals("key-only", AnalyticsConfig.getAppkey(page.activity));
        // The SDK reports an empty channel as "Unknown".
        assertEquals("Unknown", AnalyticsConfig.getChannel(page.activity));
    }
}
