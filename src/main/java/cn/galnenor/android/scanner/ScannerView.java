/*
 * Puts a SurfaceView in a frame and, once both the camera and the surface exist, starts a preview
 * whose frames are decoded until one holds a code. Two separate events must meet: onResume opening
 * the camera, and surfaceChanged marking the surface ready. Whichever of them comes second starts
 * the preview. Each frame's luminance goes through ZXing's MultiFormatReader. On success the frame
 * callback is removed so no later frame is decoded, and the listener gets the raw result, its
 * parsed form and a thumbnail. onPause undoes the open.
 */
package cn.galnenor.android.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * Shows the camera's preview and decodes its frames; the first code found goes to the listener.
 * onResume opens the camera and onPause releases it. With no camera it shows nothing.
 */
public class ScannerView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {

  private static final String TAG = "ScannerView";

  private final SurfaceView surfaceView;
  /**
   * One reader serves every frame; it is reset after each try so nothing carries over to the next
   * frame.
   */
  private final MultiFormatReader reader = new MultiFormatReader();
  private OnScannerCompletionListener listener;
  private OpenCamera openCamera;
  /**
   * Set when the preview starts and used to size every frame, so onPreviewFrame relies on
   * startPreview having run.
   */
  private Camera.Size previewSize;
  /**
   * True from the first surfaceChanged until surfaceDestroyed; it tells onResume whether it can
   * start the preview at once.
   */
  private boolean hasSurface;
  /**
   * Kept so that a choice made before the camera opens, or before a pause, is applied again by
   * onResume.
   */
  private boolean lightOn;

  public ScannerView(Context context) {
    super(context);
    surfaceView = new SurfaceView(context);
    addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    surfaceView.getHolder().addCallback(this);
  }

  public void setOnScannerCompletionListener(OnScannerCompletionListener listener) {
    this.listener = listener;
  }

  /**
   * Turns the torch on or off, now or when the camera opens.
   */
  public void toggleLight(boolean on) {
    lightOn = on;
    if (openCamera != null) {
      Camera camera = openCamera.getCamera();
      Camera.Parameters parameters = camera.getParameters();
      parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
      camera.setParameters(parameters);
    }
  }

  public void onResume() {
    // A new camera on every resume, since onPause released the previous one.
    openCamera = OpenCameraInterface.open(OpenCameraInterface.NO_REQUESTED_CAMERA);
    if (openCamera == null) {
      Log.w(TAG, "no camera");
      return;
    }
    openCamera.getCamera().setDisplayOrientation(displayOrientation());
    if (lightOn) {
      toggleLight(true);
    }
    if (hasSurface) {
      startPreview();
    }
  }

  public void onPause() {
    if (openCamera != null) {
      Camera camera = openCamera.getCamera();
      // Clears the callback, stops, then releases; openCamera is set to null so toggleLight and a
      // second onPause never touch a released camera.
      camera.setPreviewCallback(null);
      camera.stopPreview();
      camera.release();
      openCamera = null;
    }
  }

  /** The preview's turn for the screen's rotation, as Camera.setDisplayOrientation documents it. */
  private int displayOrientation() {
    WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    // getRotation gives 0 to 3 quarter turns, so degrees is 0, 90, 180 or 270.
    int degrees = windowManager.getDefaultDisplay().getRotation() * 90;
    if (openCamera.getFacing() == CameraFacing.FRONT) {
      // Front camera, orientation 270, display at 90: (360 - (270 + 90) % 360) % 360 = 0.
      return (360 - (openCamera.getOrientation() + degrees) % 360) % 360;
    }
    // Back camera, orientation 90, display at 270: (90 - 270 + 360) % 360 = 180.
    return (openCamera.getOrientation() - degrees + 360) % 360;
  }

  private void startPreview() {
    Camera camera = openCamera.getCamera();
    try {
      camera.setPreviewDisplay(surfaceView.getHolder());
    } catch (IOException e) {
      Log.w(TAG, "cannot show the preview", e);
      // Without a display the preview is not started, so no frames arrive.
      return;
    }
    // Read from the camera's current parameters; every frame is taken to be this size.
    previewSize = camera.getParameters().getPreviewSize();
    camera.setPreviewCallback(this);
    camera.startPreview();
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    // Only the first change after the surface appears starts the preview; later size changes leave
    // the running preview alone.
    if (!hasSurface) {
      hasSurface = true;
      if (openCamera != null) {
        startPreview();
      }
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // The camera is not stopped here; onPause does that.
    hasSurface = false;
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    // Treats the first width*height bytes as luminance, crops nothing and does not mirror; a 640
    // by 480 preview decodes a 640 by 480 plane.
    PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height,
        0, 0, previewSize.width, previewSize.height, false);
    Result result;
    try {
      result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
    } catch (ReaderException e) {
      // No code in this frame: the callback stays, so the next frame is tried.
      return;
    } finally {
      reader.reset();
    }
    // Removed at the first success, so the listener is called once per preview and nothing more is
    // decoded until startPreview runs again.
    camera.setPreviewCallback(null);
    Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
        source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
    if (listener != null) {
      listener.OnScannerCompletion(result, ResultParser.parseResult(result), barcode);
    }
  }
}
