/*
 * Robolectric tests of the scanner module with shadow cameras. They cover a full-screen scan
 * through CaptureActivity, the torch setting, the in-page preview and its closing, and how
 * OpenCameraInterface picks a camera. Frames are built as NV21 buffers with a QR code in the
 * luminance plane and fed through the shadow camera's preview callback, so the real ScannerView
 * decoding runs. Answers are read back by callback id with Page.await.
 */
package com.pelronor.hybird.module.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Vibrator;
import android.view.SurfaceView;
import android.view.ViewGroup;

import cn.galnenor.android.scanner.CameraFacing;
import cn.galnenor.android.scanner.CaptureActivity;
import cn.galnenor.android.scanner.OpenCamera;
import cn.galnenor.android.scanner.OpenCameraInterface;
import cn.galnenor.android.scanner.ScannerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelronor.mdLoader.Page;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ModuleScannerCameraTest {

    /**
     * Every test starts with one back camera of orientation 90, unless it clears the cameras.
     */
    @Before
    public void backCamera() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
    }

    /**
     * ShadowCamera.addCameraInfo registers the info that the camera queries then report for that
     * id.
     */
    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** Gives the view its surface and returns the camera it then previews. */
    private static Camera preview(ScannerView view) {
        // Child 0 is the SurfaceView added by the ScannerView constructor.
        SurfaceView surface = (SurfaceView) view.getChildAt(0);
        ((ShadowSurfaceView) shadowOf(surface)).getFakeSurfaceHolder().emitSurfaceChanged(0, 480, 640);
        // Read by reflection, since ScannerView has no getter for its camera.
        Camera camera = ((OpenCamera) ReflectionHelpers.getField(view, "openCamera")).getCamera();
        // Fails when the camera was not open before the surface appeared.
        assertTrue(shadowOf(camera).isPreviewing());
        return camera;
    }

    /** An NV21 preview frame whose Y plane holds a QR code of content. */
    private static byte[] frame(Camera camera, String content) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The matrix is made the size of the preview, so each luminance byte maps to one pixel of
        // the code.
        BitMatrix code = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 holds width*height luminance bytes plus half as many chroma bytes, so 640 by 480
        // gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma; the luminance bytes are overwritten below.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Set bits are dark (0) and the others bright (255); the byte cast of 255 is -1,
                // and the decoder reads it as unsigned.
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    private static CaptureActivity startCapture(Page page) {
        // The module must have started CaptureActivity; that intent, with its extras, builds the
        // real activity.
        Intent started = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
        // setup runs create, start and resume, so the camera is open before preview hands over the
        // surface.
        return Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
    }

    private static ScannerView scannerOf(Activity activity) {
        // CaptureActivity's content is its ScannerView, the first child of the content frame.
        return (ScannerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void fullScreenScanBeepsSavesTheCodeAndCallsBack() throws Exception {
        Page page = new Page();
        String sound = new File(page.activity.getFilesDir(), "beep.ogg").getAbsolutePath();
        // Registers the sound file so that ShadowMediaPlayer can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(100, 0));
        String callbackId = page.call("scanner", "open", "{\"sound\":\"fs://beep.ogg\",\"saveImg\":{\"path\":\"fs://scan.png\"}}");
        CaptureActivity capture = startCapture(page);
        Camera camera = preview(scannerOf(capture));

        // One frame is enough: decoding succeeds and CaptureActivity finishes inside the callback.
        shadowOf(camera).invokePreviewCallback(frame(camera, "scanned"));

        assertTrue(capture.isFinishing());
        // Vibration shows that a BeepUtil was made, which needs a soundPath extra.
        assertTrue(shadowOf((Vibrator) capture.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // Hands CaptureActivity's result back to the page's activity, as the system would.
        shadowOf(page.activity).receiveResult(capture.getIntent(), Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        JSONObject data = page.await(callbackId);
        assertEquals("success", data.getString("eventType"));
        assertEquals("scanned", data.getString("content"));
        assertEquals(new File(page.activity.getFilesDir(), "scan.png").getAbsolutePath(), data.getString("imgPath"));
        // 200 is CaptureActivity's DEFAULT_SIZE, the width used when no saveW extra arrives.
        assertEquals(200, BitmapFactory.decodeFile(data.getString("imgPath")).getWidth());
        // No album was asked for, so no albumPath comes back.
        assertFalse(data.has("albumPath"));
    }

    @Test
    public void switchLightSetsTheTorchForTheNextScans() {
        Page page = new Page();
        // The setting is made before open and kept for later opens.
        page.call("scanner", "switchLight", "{\"switchLight\":\"on\"}");
        page.call("scanner", "open", "{}");
        Camera camera = preview(scannerOf(startCapture(page)));

        // The torch is set by ScannerView.toggleLight when the camera opens on resume.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

        page.call("scanner", "switchLight", "{\"switchLight\":\"off\"}");
        page.call("scanner", "open", "{}");
        // The default here is true, so false shows that the extra was sent as false.
        assertFalse(shadowOf(page.activity).getNextStartedActivityForResult().intent.getBooleanExtra("switchOn", true));
    }

    @Test
    public void previewInThePageCallsBackOnceAndGoesAway() throws Exception {
        Page page = new Page();
        String callbackId = page.call("scanner", "openView", "{}");
        // Child 1 is the preview, added above the page's own view at child 0.
        ScannerView view = (ScannerView) page.window.getChildAt(1);
        Camera camera = preview(view);

        shadowOf(camera).invokePreviewCallback(frame(camera, "in page"));

        assertEquals("in page", page.await(callbackId).getString("content"));
        // After a code, the view is detached from the window.
        assertNull(view.getParent());
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void closeViewTakesThePreviewAwayWithoutCallback() {
        Page page = new Page();
        page.call("scanner", "openView", "{}");
        Camera camera = preview((ScannerView) page.window.getChildAt(1));

        page.call("scanner", "closeView", "{}");

        // Only the page's own view remains.
        assertEquals(1, page.window.getChildCount());
        assertTrue(shadowOf(camera).isReleased());
        // closeView sends no callback, so no script was run.
        assertNull(page.lastScript());
    }

    @Test
    public void openPicksBackCameraElseCameraZeroElseNone() {
        // Removes the back camera added in the @Before method.
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        // A back camera is chosen even when it is not camera 0.
        OpenCamera back = OpenCameraInterface.open(OpenCameraInterface.NO_REQUESTED_CAMERA);
        assertEquals(1, back.getIndex());
        assertEquals(CameraFacing.BACK, back.getFacing());
        assertEquals(90, back.getOrientation());

        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 90);
        // With no back camera, camera 0 is taken whatever way it faces.
        OpenCamera fallback = OpenCameraInterface.open(OpenCameraInterface.NO_REQUESTED_CAMERA);
        assertEquals(0, fallback.getIndex());
        assertEquals(CameraFacing.FRONT, fallback.getFacing());
        assertEquals(270, fallback.getOrientation());

        ShadowCamera.clearCameraInfo();
        // With no cameras, open returns null, which is ScannerView's no-camera case.
        assertNull(OpenCameraInterface.open(OpenCameraInterface.NO_REQUESTED_CAMERA));
    }
}
