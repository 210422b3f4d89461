/*
 * Base class for bridge modules. Each holds the context and the MDWebview that made it, sends
 * answers back through that view, and starts activities through it so that results return to this
 * same instance. Subclasses override onActivityResult and clean. The view builds modules by
 * reflection with the (Context, MDWebview) constructor, so subclasses must keep that signature.
 */
package com.pelronor.hybird.md.engine.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.webview.MDWebview;

/**
 * Base of the native modules that a page calls through MDWebview. Each public method
 * (String params, String callbackId) is a call that the page can make.
 */
public class MDModule {

    /**
     * Expected to be an Activity, since insertViewToCurWindow casts it.
     */
    protected Context mContext;
    protected MDWebview mWebview;

    public MDModule(Context context, MDWebview webview) {
        mContext = context;
        mWebview = webview;
    }

    /**
     * 把结果交给页面上 callbackId 对应的回调
     */
    public void excuteCallback(CallbackInfo callbackInfo) {
        mWebview.excuteCallback(callbackInfo);
    }

    /**
     * Starts the activity from the hosting activity; its result comes back to onActivityResult.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        mWebview.startActivityForResult(this, intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Adds the view on top of the activity's existing content.
     */
    public void insertViewToCurWindow(View view, FrameLayout.LayoutParams layoutParams) {
        ((Activity) mContext).addContentView(view, layoutParams);
    }

    /**
     * A view with no parent is left alone, so removing it twice does nothing.
     */
    public void removeViewFromCurWindow(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    /**
     * Called when the page goes away.
     */
    public void clean() {
    }
}
