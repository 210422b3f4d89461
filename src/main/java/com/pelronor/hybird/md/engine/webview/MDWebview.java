/*
 * Exposes itself to the page's JavaScript under BRIDGE_NAME and sends each call on to a module. A
 * call arrives on a WebView thread and is posted to the main thread. There the module class is
 * looked up by name and the public method taking two strings is found. One instance per name is
 * made on first use, and the method is invoked on it. Modules answer through excuteCallback, which
 * runs the page's mdCallback. Activity results go back to the starting module by request code, and
 * clean lets every module release what it holds.
 */
package com.pelronor.hybird.md.engine.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.module.mdUmeng.MDUmeng;
import com.pelronor.hybird.module.scanner.ModuleScanner;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The WebView that hosts a page. The page calls a module as
 * MDBridge.call(module, method, paramsJson, callbackId) and gets the answer in
 * mdCallback(callbackId, data, error).
 */
public class MDWebview extends WebView {

    public static final String BRIDGE_NAME = "MDBridge";

    /** The page's names for the modules. */
    private static final Map<String, Class<? extends MDModule>> MODULES = new HashMap<>();

    static {
        MODULES.put("scanner", ModuleScanner.class);
        MODULES.put("umeng", MDUmeng.class);
    }

    /**
     * One instance per module name in this view, made on first use and dropped by clean.
     */
    private final Map<String, MDModule> modules = new HashMap<>();
    /**
     * Maps a request code to the module waiting for its result; a second start with the same code
     * replaces the first module.
     */
    private final Map<Integer, MDModule> requests = new HashMap<>();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public MDWebview(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, BRIDGE_NAME);
    }

    /**
     * Called by the page on a WebView thread; the module runs on the UI thread.
     */
    @JavascriptInterface
    public void call(final String module, final String method, final String params, final String callbackId) {
        // Posting keeps module code and the modules map on the main thread only.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                invoke(module, method, params, callbackId);
            }
        });
    }

    private void invoke(String module, String method, String params, String callbackId) {
        Class<? extends MDModule> moduleClass = MODULES.get(module);
        if (moduleClass == null) {
            Log.w(BRIDGE_NAME, "no module " + module);
            return;
        }
        try {
            // Looked up before any instance is made, so an unknown method name never creates a
            // module.
            Method target = moduleClass.getMethod(method, String.class, String.class);
            MDModule instance = modules.get(module);
            if (instance == null) {
                instance = moduleClass.getConstructor(Context.class, MDWebview.class).newInstance(getContext(), this);
                modules.put(module, instance);
            }
            // An exception thrown inside the module arrives as InvocationTargetException, a
            // ReflectiveOperationException, so it is only logged.
            target.invoke(instance, params, callbackId);
        } catch (ReflectiveOperationException e) {
            Log.w(BRIDGE_NAME, "cannot call " + module + "." + method, e);
        }
    }

    public void excuteCallback(CallbackInfo callbackInfo) {
        // JSONObject.quote turns each field into a JavaScript string literal with its quotes
        // escaped, so a callbackId of 7 gives mdCallback("7", ...).
        evaluateJavascript("mdCallback(" + JSONObject.quote(callbackInfo.callbackId) + ","
                + JSONObject.quote(callbackInfo.data) + "," + JSONObject.quote(callbackInfo.error) + ")", null);
    }

    public void startActivityForResult(MDModule module, Intent intent, int requestCode) {
        requests.put(requestCode, module);
        ((Activity) getContext()).startActivityForResult(intent, requestCode);
    }

    /**
     * Hands an activity result to the module that started that activity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Removed so each request code is delivered once; a code that no module asked for is
        // ignored.
        MDModule module = requests.remove(requestCode);
        if (module != null) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void clean() {
        for (MDModule module : modules.values()) {
            module.clean();
        }
        // After this, the next call makes fresh module instances.
        modules.clear();
    }
}
