/*
 * Checks that MainActivity opens its start page, that a known module method answers the page's
 * call, and that unknown modules or methods get no answer.
 */
package com.pelronor.mdLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startPageCallsModuleAndGetsItsCallback() throws Exception {
        Page page = new Page();
        assertEquals(MainActivity.START_PAGE, shadowOf(page.webview).getLastLoadedUrl());

        JSONObject data = page.await(page.call("scanner", "encodeImg", "{\"content\":\"hello\"}"));

        assertTrue(data.getBoolean("status"));
        // Even without saveImg, encodeImg writes the image to a real file.
        assertTrue(new File(data.getString("imgPath")).isFile());
    }

    @Test
    public void unknownModuleOrMethodReachesNoModule() {
        Page page = new Page();
        page.call("nothing", "encodeImg", "{\"content\":\"hello\"}");
        page.call("scanner", "nothing", "{}");
        page.call("umeng", "clean", "{}");

        // Null means no script was evaluated, so none of the three calls reached a module that
        // answered.
        assertNull(page.lastScript());
        assertFalse(page.activity.isFinishing());
    }
}
