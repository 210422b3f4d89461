/*
 * Drives MainActivity in Robolectric as its web page would. call invokes the bridge object
 * registered on the MDWebview with a fresh callback id and drains the main looper. await then
 * polls the last evaluated script for that id's mdCallback and parses its data.
 */
package com.pelronor.mdLoader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.pelronor.hybird.md.engine.webview.MDWebview;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The launcher with its start page, called as the page calls it: through the JavaScript interface.
 */
public class Page {
    /**
     * setup runs the activity up to resumed, so the views read by the next fields exist; field
     * order matters.
     */
    public final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    public final MainActivity activity = controller.get();
    public final ViewGroup window = activity.findViewById(android.R.id.content);
    /**
     * Assumes the web view is the content view's first child.
     */
    public final MDWebview webview = (MDWebview) window.getChildAt(0);
    private int calls;

    /** Calls module.method as the page does; returns the callback id it gave. */
    public String call(String module, String method, String params) {
        String callbackId = "cb" + (++calls);
        ((MDWebview) shadowOf(webview).getJavascriptInterface(MDWebview.BRIDGE_NAME)).call(module, method, params, callbackId);
        idle();
        return callbackId;
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page's last callback script, or null. */
    public String lastScript() {
        // Only the newest script is kept, so a later callback hides an earlier one.
        return shadowOf(webview).getLastEvaluatedJavascript();
    }

    /** Waits up to 5 s for the page's callback callbackId and returns the data it got. */
    public JSONObject await(String callbackId) throws JSONException, InterruptedException {
        String prefix = "mdCallback(" + JSONObject.quote(callbackId) + ",";
        for (int i = 0; i < 500; i++) {
            idle();
            String script = lastScript();
            if (script != null && script.startsWith(prefix)) {
                // Example: mdCallback("cb1","{\"status\":true}") loses its name and last
                // character, becomes ["cb1","{\"status\":true}"], and element 1 is parsed as the
                // data.
                JSONArray args = new JSONArray("[" + script.substring("mdCallback(".length(), script.length() - 1) + "]");
                return new JSONObject(args.getString(1));
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no callback " + callbackId + ", last script: " + lastScript());
    }
}
