package com.pelronor.hybird.md.engine.util;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MDModlueUtil {

    /** The app's config asset: one JSON object, an entry for each third-party service. */
    public static final String CONFIG_ASSET = "config.json";
    /** A page's name for a file in the app's own file storage. */
    public static final String FS_SCHEME = "fs://";

    /**
     * The JSON text stored under name in the config asset, or empty when there is none.
     */
    public static String getThirdConfigInfo(String name, Context context) {
        // The whole asset is read and parsed on each call; nothing is cached.
        try (InputStream in = context.getAssets().open(CONFIG_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // optString gives an empty string for a missing key, and returns a nested object as
            // its JSON text: {"umeng":{"a":1}} gives {"a":1} for umeng.
            return new JSONObject(out.toString("UTF-8")).optString(name);
        } catch (IOException | JSONException e) {
            // A missing asset or bad JSON gives the same empty string as a missing entry.
            return "";
        }
    }

    /**
     * A page's path as a file path: fs://name in the app's file storage, an absolute path as it
     * is; empty for any other path.
     */
    public static String getRealFilePath(String path, Context context) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // For example, photos/a.png gives an empty string here, though getRealFsPath would place
        // it in file storage.
        if (path.startsWith(FS_SCHEME) || path.startsWith("/")) {
            return getRealFsPath(path, context);
        }
        return "";
    }

    /**
     * A path to write to: an absolute path as it is, any other name (with or without fs://) in
     * the app's file storage; empty stays empty.
     */
    public static String getRealFsPath(String path, Context context) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        if (path.startsWith("/")) {
            return path;
        }
        if (path.startsWith(FS_SCHEME)) {
            path = path.substring(FS_SCHEME.length());
        }
        return new File(context.getFilesDir(), path).getAbsolutePath();
    }
}
