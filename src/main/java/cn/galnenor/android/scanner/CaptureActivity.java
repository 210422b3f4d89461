/*
 * Runs a full-screen camera scan set up from the intent's extras and finishes at the first code
 * found. onCreate fixes the orientation, prepares the optional beep and passes the torch choice to
 * a ScannerView before making it the content. onResume and onPause hand opening and releasing the
 * camera to that view. When a code arrives, OnScannerCompletion beeps, can redraw the text as a
 * code image through ScanUtil, and returns the result to the caller.
 */
package cn.galnenor.android.scanner;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.client.result.ParsedResult;
import com.pelronor.hybird.module.scanner.BeepUtil;
import com.pelronor.hybird.module.scanner.ScanUtil;

/**
 * The full-screen scan. Extras: switchOn, soundPath, savePath, saveW, saveH, isSaveToAlbum,
 * autorotation. Finishes with RESULT_OK and "result", plus "savePath" and "albumPath" when an
 * image of the code was saved.
 */
public class CaptureActivity extends Activity implements OnScannerCompletionListener {

  /**
   * Width and height in pixels of the saved image when saveW or saveH is absent, so the image is
   * 200 by 200 unless the caller asks otherwise.
   */
  private static final int DEFAULT_SIZE = 200;

  private ScannerView scannerView;
  private BeepUtil beepUtil;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    // Portrait is locked unless autorotation is true; a missing extra counts as false.
    if (!intent.getBooleanExtra("autorotation", false)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    String soundPath = intent.getStringExtra("soundPath");
    // With no soundPath, beepUtil stays null, so a read gives neither sound nor vibration.
    if (!TextUtils.isEmpty(soundPath)) {
      beepUtil = new BeepUtil(this, soundPath);
      beepUtil.initBeep();
    }
    scannerView = new ScannerView(this);
    scannerView.setOnScannerCompletionListener(this);
    // Called before the view's onResume opens the camera; the view keeps the choice and applies it
    // once the camera is open.
    scannerView.toggleLight(intent.getBooleanExtra("switchOn", false));
    setContentView(scannerView);
  }

  @Override
  protected void onResume() {
    super.onResume();
    scannerView.onResume();
  }

  @Override
  protected void onPause() {
    // The view releases the camera on every pause, so onResume always opens it anew.
    scannerView.onPause();
    super.onPause();
  }

  @Override
  public void OnScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode) {
    if (beepUtil != null) {
      beepUtil.playBeepSoundAndVibrate();
    }
    Intent intent = getIntent();
    Intent data = new Intent();
    data.putExtra("result", rawResult.getText());
    String savePath = intent.getStringExtra("savePath");
    boolean isSaveToAlbum = intent.getBooleanExtra("isSaveToAlbum", false);
    // An image is made when a path is given or the album is asked for; with an album request and
    // no path, ScanUtil writes to a file of the app's own.
    if (savePath != null || isSaveToAlbum) {
      try {
        // Every format other than QR, for example EAN_13, is redrawn as a bar code, so the saved
        // image need not be in the scanned format.
        boolean isBar = rawResult.getBarcodeFormat() != BarcodeFormat.QR_CODE;
        data.putExtra("savePath", ScanUtil.scanResult2img(rawResult.getText(), savePath,
            intent.getIntExtra("saveW", DEFAULT_SIZE), intent.getIntExtra("saveH", DEFAULT_SIZE),
            isSaveToAlbum, isBar, this));
        // Read after scanResult2img, so it holds what that call just set: the album location, or
        // null when the image was not put in the album.
        data.putExtra("albumPath", ScanUtil.ALBUM_IMG_PATH);
      } catch (WriterException e) {
        // On failure neither savePath nor albumPath is set, but the read text still goes back.
        Log.w("CaptureActivity", "cannot save the code's image", e);
      }
    }
    setResult(RESULT_OK, data);
    finish();
  }
}
