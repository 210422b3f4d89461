/*
 * Bridges web-page calls into native barcode work: launching a full-screen capture activity,
 * embedding a live preview in the current window, decoding a code from an image path or a picked
 * gallery image, and generating QR or bar images. open, openView, decodeImg and encodeImg store
 * their params and callback id in the shared static holder, and each answer is a JSON string
 * passed to excuteCallback. Results from launched activities come back through onActivityResult,
 * keyed by OPEN_CODE or DECODE_CODE. Image decoding runs on new threads and posts its result
 * through a Handler bound to the thread that created the module. The torch flag set by switchLight
 * is read only when the next capture activity is launched.
 */
package com.pelronor.hybird.module.scanner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.FrameLayout;

import cn.galnenor.android.scanner.CaptureActivity;
import cn.galnenor.android.scanner.OnScannerCompletionListener;
import cn.galnenor.android.scanner.ScannerView;
import cn.galnenor.android.scanner.common.BitmapUtils;
import cn.galnenor.android.scanner.decode.BitmapDecoder;
import cn.galnenor.android.scanner.decode.Utils;

import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.client.result.ParsedResult;
import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleScanner extends MDModule {


    /**
     * Static and overwritten by every entry point. Scan callbacks use the id of the most recent
     * request; an image decode answers the request that started it.
     */
    public static MdModuleParams mdModuleParams;
    /**
     * Created only by decodeImg when the params contain a sound key, and kept for later calls; the
     * gallery decode plays it, while the path decode does not.
     */
    private BeepUtil mBeepUtil;

    /**
     * Set by initSelectedImgPath after a gallery pick and read by mParseImgRunable on its worker
     * thread.
     */
    private String mSelectedImgPath;
    /**
     * The embedded preview, non-null only while it is attached; removePreView pauses it, detaches
     * it and clears this field.
     */
    private ScannerView scannerView;
    /**
     * Starts false and is sent to CaptureActivity as the switchOn extra on every open.
     */
    private boolean switchLightOn;


    public ModuleScanner(Context context, MDWebview mdWebview) {
        super(context, mdWebview);
    }

    /**
     * 打开原生扫码
     *
     * @param params
     * @param callbackId
     */
    public void open(String params, String callbackId) {
        // The holder is created once and then changed in place, so any code that reads it later
        // sees the newest id and params.
        if (mdModuleParams == null) {
            mdModuleParams = new MdModuleParams(params, callbackId);
        } else {
            mdModuleParams.callbackId = callbackId;
            mdModuleParams.params = params;
        }
        Intent intent = new Intent(mContext, CaptureActivity.class);

        // If params is not valid JSON, the intent gets none of the extras it describes, but the
        // activity still launches with the torch flag.
        try {
            initIntentParams(mdModuleParams, intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //设置手电筒状态
        intent.putExtra("switchOn", switchLightOn);
        // The scan result arrives in onActivityResult under OPEN_CODE.
        startActivityForResult(intent, OPEN_CODE);
    }

    // 内嵌扫码后等到的结果结果
    OnScannerCompletionListener listener = new OnScannerCompletionListener() {
        @Override
        public void OnScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode) {
            // The preview is torn down before the answer is sent, so one embedded session gives
            // one result.
            removePreView();
            JSONObject object = new JSONObject();
            // If put fails, content is left out but the callback still fires with an empty object.
            try {
                object.put("content", rawResult.getText());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            CallbackInfo callbackInfo = new CallbackInfo();
            callbackInfo.callbackId = mdModuleParams.callbackId;
            callbackInfo.data = object.toString();
            excuteCallback(callbackInfo);
        }
    };

    /**
     * 显示扫码预览
     *
     * @param params
     * @param callback
     */
    public void openView(String params, String callback) {
        if (mdModuleParams == null) {
            mdModuleParams = new MdModuleParams(params, callback);
        } else {
            mdModuleParams.callbackId = callback;
            mdModuleParams.params = params;
        }
        // Any preview already showing is paused and removed first, so at most one ScannerView is
        // attached.
        removePreView();
        scannerView = new ScannerView(mContext);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        scannerView.setOnScannerCompletionListener(listener);
        insertViewToCurWindow(scannerView, layoutParams);
        // The view is resumed only after it is attached; removePreView undoes the two steps in
        // reverse order.
        scannerView.onResume();
    }

    /**
     * 关闭预览
     *
     * @param params
     * @param callback
     */
    public void closeView(String params, String callback) {
        // No callback is sent, and the call does nothing when no preview is showing.
        removePreView();
    }

    private void removePreView() {
        if (scannerView != null) {
            scannerView.onPause();
            removeViewFromCurWindow(scannerView);
            scannerView = null;
        }
    }

    /**
     * 二维码解码
     *
     * @param params
     * @param callbackId
     */
    public void decodeImg(String params, String callbackId) {
        if (mdModuleParams == null) {
            mdModuleParams = new MdModuleParams(params, callbackId);
        } else {
            mdModuleParams.callbackId = callbackId;
            mdModuleParams.params = params;
        }
        try {
            // Invalid JSON stops here before any sound setup or decoding, and no callback is sent.
            JSONObject object = new JSONObject(params);
            if (object.has("sound")) {
                String sound = object.optString("sound");
                sound = MDModlueUtil.getRealFilePath(sound, mContext);
                // Each call with a sound key builds a fresh BeepUtil that replaces the previous
                // one.
                mBeepUtil = new BeepUtil(mContext, sound);
                mBeepUtil.initBeep();
            }
            decode(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成二维码、条形码
     *
     * @param params
     * @param callbackId
     */
    public void encodeImg(String params, String callbackId) {
        if (mdModuleParams == null) {
            mdModuleParams = new MdModuleParams(params, callbackId);
        } else {
            mdModuleParams.callbackId = callbackId;
            mdModuleParams.params = params;
        }
        // savePath stays null if params cannot be parsed, and encodeCallBack reports that as
        // status false.
        String savePath = null;
        try {
            savePath = encode(mdModuleParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // albumPath is always the fixed ScanUtil.ALBUM_IMG_PATH, even when saveToAlbum was false.
        encodeCallBack(mdModuleParams, savePath, ScanUtil.ALBUM_IMG_PATH);
    }

    /**
     * 切换手电筒状态
     *
     * @param params
     * @param callbackId
     */
    public void switchLight(String params, String callbackId) {
        try {
            JSONObject object = new JSONObject(params);
            // Anything but exactly "on", including a missing key, turns the light off.
            String switchStatus = object.optString("switchLight", "off");
            switchLightOn = switchStatus.equals("on");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * status is false when no image was written. albumPath is included only when non-null.
     */
    private void encodeCallBack(MdModuleParams mdModuleParams, String savePath, String albumPath) {
        JSONObject ret = new JSONObject();
        try {
            // With a null savePath, org.json removes the imgPath key instead of storing null.
            ret.put("imgPath", savePath);
            if (albumPath != null) {
                ret.put("albumPath", albumPath);
            }
            ret.put("status", savePath != null);

            CallbackInfo callbackInfo = new CallbackInfo();
            callbackInfo.callbackId = mdModuleParams.callbackId;
            callbackInfo.data = ret.toString();
            excuteCallback(callbackInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String encode(MdModuleParams mdModuleParams) throws JSONException {
        JSONObject object = new JSONObject(mdModuleParams.params);
        String content = object.optString("content");
        boolean isBar = false;
        // Only a type of exactly bar_image selects a barcode; any other value, or no type, gives a
        // QR image.
        if (object.has("type") && object.optString("type").equals("bar_image")) {
            isBar = true;
        }
        boolean isSaveToAlbum = false;
        if (object.has("saveToAlbum")) {
            isSaveToAlbum = object.optBoolean("saveToAlbum");
        }
        // Without a saveImg object, the empty path and the 200 by 200 size are passed to ScanUtil
        // unchanged.
        String savePath = "";
        int saveW = 200, saveH = 200;
        if (object.has("saveImg")) {
            JSONObject saveImg = object.optJSONObject("saveImg");
            savePath = saveImg.optString("path");
            savePath = MDModlueUtil.getRealFilePath(savePath, mContext);
            // A missing or non-numeric w or h falls back to 200 separately, so {"w":300} gives 300
            // by 200.
            saveW = saveImg.optInt("w", 200);
            saveH = saveImg.optInt("h", 200);
        }
        try {
            savePath = ScanUtil.scanResult2img(content, savePath, saveW, saveH, isSaveToAlbum, isBar, mContext);
        } catch (WriterException e) {
            e.printStackTrace();
            // A writer failure comes back as null, which encodeCallBack turns into status false.
            savePath = null;
        }
        return savePath;
    }

    private void decode(JSONObject object) {
        // An empty or missing path opens the system image picker instead of decoding a file.
        String imgPath = object.optString("path", "");
        if (TextUtils.isEmpty(imgPath)) {
            selectImgFromSystem();
        } else {
            decodeImgs(imgPath);
        }
    }

    private void selectImgFromSystem() {
        Intent innerIntent = new Intent();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            innerIntent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            innerIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }
        innerIntent.setType("image/*");

        // On either action, the picked Uri comes back to onActivityResult under DECODE_CODE.
        startActivityForResult(innerIntent, DECODE_CODE);
    }

    private void decodeImgs(String imgPath) {

        String path = MDModlueUtil.getRealFilePath(imgPath, mContext);
        // If the path cannot be resolved, the method returns without sending any callback.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The id is copied before the thread starts, so a later request cannot redirect this
        // result.
        final String callbackId = mdModuleParams.callbackId;
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Bitmap loading and decoding run off the calling thread, and the answer
                        // returns through decodeCallBack and the handler.
                        Bitmap bitmap = BitmapUtils.getCompressedBitmap(path);
                        BitmapDecoder bitmapDecoder = new BitmapDecoder(mContext);
                        Result result = bitmapDecoder.getRawResult(bitmap);
                        if (result == null) {
                            decodeCallBack(false, null, callbackId);
                        } else {
                            // ZXing's Result.toString returns the decoded text, so this becomes
                            // the content field.
                            decodeCallBack(true, result.toString(), callbackId);
                        }
                    }
                }
        ).start();
    }

    /**
     * Builds the status and content JSON and posts it to the handler instead of calling
     * excuteCallback from the worker thread; content is left out when status is false.
     */
    private void decodeCallBack(boolean status, String content, String callbackId) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", status);
            if (status) {
                ret.put("content", content);
            }
            CallbackInfo callbackInfo = new CallbackInfo();
            callbackInfo.callbackId = callbackId;
            callbackInfo.data = ret.toString();
            handler.sendMessage(handler.obtainMessage(SUCCESS, callbackInfo));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initIntentParams(MdModuleParams mdModuleParams, Intent intent) throws JSONException {
        // Throws if params is not JSON; open catches the exception and launches without these
        // extras.
        JSONObject object = new JSONObject(mdModuleParams.params);
        if (object.has("sound")) {
            String sound = object.optString("sound");
            sound = MDModlueUtil.getRealFilePath(sound, mContext);
            intent.putExtra("soundPath", sound);
        }
        if (object.has("saveImg")) {
            JSONObject jsonObject = object.optJSONObject("saveImg");
            String savePath = jsonObject.optString("path");
            // The save path is resolved with getRealFsPath, while the sound path and the encode
            // paths use getRealFilePath.
            savePath = MDModlueUtil.getRealFsPath(savePath, mContext);
            intent.putExtra("savePath", savePath);
            // w and h are added only when present; the 200 is used only when a value is present
            // but not numeric.
            if (jsonObject.has("w")) {
                intent.putExtra("saveW", jsonObject.optInt("w", 200));
            }
            if (jsonObject.has("h")) {
                intent.putExtra("saveH", jsonObject.optInt("h", 200));
            }
        }
        // autorotation and saveToAlbum are always sent and default to false.
        boolean autorotation = object.optBoolean("autorotation", false);
        boolean isSaveToAlbum = object.optBoolean("saveToAlbum", false);
        intent.putExtra("isSaveToAlbum", isSaveToAlbum);
        intent.putExtra("autorotation", autorotation);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed activity returns quietly, so the web side gets no callback.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case OPEN_CODE:
                onOpenParseResult(data);
                break;
            case DECODE_CODE:
                onDecodeParseResult(data);
                break;
            default:
                break;
        }
    }

    /**
     * The path is resolved on the calling thread before decoding moves to a worker thread.
     */
    private void onDecodeParseResult(Intent data) {
        initSelectedImgPath(data);
        parseImg();
    }

    private void parseImg() {
        new Thread(mParseImgRunable).start();
    }

    private Runnable mParseImgRunable = new Runnable() {

        @Override
        public void run() {
            // The callback id is read when the worker starts running, not when the image was
            // picked.
            String callbackId = mdModuleParams.callbackId;
            Bitmap bitmap = BitmapUtils.getCompressedBitmap(mSelectedImgPath);
            BitmapDecoder decoder = new BitmapDecoder(mContext);
            Result rawResult = decoder.getRawResult(bitmap);
            // The beep plays whether or not decoding found a code.
            if (mBeepUtil != null) {
                mBeepUtil.playBeepSoundAndVibrate();
            }
            if (rawResult == null) {
                decodeCallBack(false, null, callbackId);
            } else {
                decodeCallBack(true, rawResult.toString(), callbackId);
            }
        }
    };

    /**
     * Resolves the picked Uri through the MediaStore DATA column, falling back to Utils.getPath
     * when there is no cursor, or the column is missing or null. With no rows, the previous path
     * is kept.
     */
    private void initSelectedImgPath(Intent data) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = mContext.getContentResolver().query(data.getData(),
                proj, null, null, null);
        if (cursor == null) {
            mSelectedImgPath = Utils.getPath(mContext, data.getData());
            return;
        }
        if (cursor.moveToFirst()) {
            int column_index = cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA);
            // getColumnIndex returns -1 when the column is missing, so the index is checked before
            // getString is called.
            mSelectedImgPath = column_index < 0 ? null : cursor.getString(column_index);
            if (mSelectedImgPath == null) {
                mSelectedImgPath = Utils.getPath(mContext,
                        data.getData());
            }
        }
        cursor.close();
    }

    private void onOpenParseResult(Intent data) {
        if (data != null) {
            try {
                String stringExtra = data.getStringExtra("result");
                String savePath = data.getStringExtra("savePath");
                String albumPath = data.getStringExtra("albumPath");
                // Text that fits entirely in ISO-8859-1 is treated as GB2312 bytes that were read
                // as Latin-1: its chars are turned back into bytes and decoded as GB2312. Text
                // with any char outside that range is passed through unchanged. Plain ASCII such
                // as "abc" comes out as "abc" either way.
                boolean ISO = Charset.forName("ISO-8859-1").newEncoder()
                        .canEncode(stringExtra);
                if (ISO) {
                    String GB_Str = new String(stringExtra.getBytes("ISO-8859-1"),
                            "GB2312");
                    openCallback(GB_Str, "success", savePath, albumPath);
                } else {
                    openCallback(stringExtra, "success", savePath, albumPath);
                }
            } catch (Exception e) {
                // Any failure in reading or re-decoding is only logged, and no callback is sent.
                e.printStackTrace();
            }
        }
    }

    /**
     * imgPath and albumPath are included only when the capture activity returned them, while
     * eventType and content are always set.
     */
    private void openCallback(String result, String eventType, String savePath, String albumPath) {
        JSONObject object = new JSONObject();
        try {
            object.put("eventType", eventType);
            if (savePath != null) {
                object.put("imgPath", savePath);
            }
            if (albumPath != null) {
                object.put("albumPath", albumPath);
            }
            object.put("content", result);

            CallbackInfo callbackInfo = new CallbackInfo();
            callbackInfo.callbackId = mdModuleParams.callbackId;
            callbackInfo.data = object.toString();
            excuteCallback(callbackInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * onActivityResult matches these request codes, while SUCCESS is only the handler's message
     * tag.
     */
    public final int OPEN_CODE = 100;
    public final int DECODE_CODE = 300;//从相册中选择
    public final int SUCCESS = 1000;

    /**
     * The handler is created along with the module, so it binds to that thread's Looper, and
     * decode results posted from worker threads reach excuteCallback on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    // The message holds the id of the request that started the decode.
                    excuteCallback((CallbackInfo) msg.obj);
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which adds nothing
            // here because it is not overridden.
            return false;
        }
    });
}
