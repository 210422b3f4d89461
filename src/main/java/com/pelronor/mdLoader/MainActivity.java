/*
 * Hosts one MDWebview as the whole screen and loads the start page from the app's assets. Activity
 * results are passed to the view, so the module that started the activity gets them. onDestroy
 * lets the modules clean up before the activity goes.
 */
package com.pelronor.mdLoader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelronor.hybird.md.engine.webview.MDWebview;

/**
 * The launcher: shows the start page in an MDWebview, whose modules it hands activity results to
 * and cleans when it is destroyed.
 */
public class MainActivity extends Activity {

    public static final String START_PAGE = "file:///android_asset/index.html";

    private MDWebview mdWebview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mdWebview = new MDWebview(this);
        setContentView(mdWebview);
        mdWebview.loadUrl(START_PAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The view ignores any request code that no module asked for.
        mdWebview.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, so modules can still reach the activity while they clean
        // up.
        mdWebview.clean();
        super.onDestroy();
    }
}
