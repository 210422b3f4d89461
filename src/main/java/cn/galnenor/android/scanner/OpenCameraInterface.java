/*
 * Opens a hardware camera through the legacy android.hardware.Camera API and wraps it in an
 * OpenCamera with its index, facing and orientation. A negative id asks for the first back-facing
 * camera and falls back to camera 0 if none faces back. A non-negative id opens that camera
 * directly. The method returns null when the device reports no cameras.
 */
package cn.galnenor.android.scanner;

import android.hardware.Camera;

/**
 * Open Camera Interface
 * 
 */
public final class OpenCameraInterface {

  public static final int NO_REQUESTED_CAMERA = -1;

  private OpenCameraInterface() {
  }

  public static OpenCamera open(int cameraId) {

    int numCameras = Camera.getNumberOfCameras();
    if (numCameras == 0) {
      return null;
    }

    boolean explicitRequest = cameraId >= 0;

    Camera.CameraInfo selectedCameraInfo = null;
    int index;
    if (!explicitRequest) {
      
      for (index = 0; index < numCameras; index++) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(index, cameraInfo);
        // Indexes the enum by the platform facing value, so BACK and FRONT must stay declared in
        // the order of the platform constants 0 and 1.
        CameraFacing reportedFacing = CameraFacing.values()[cameraInfo.facing];
        if (reportedFacing == CameraFacing.BACK) {
          selectedCameraInfo = cameraInfo;
          break;
        }
      }
    } else {
      index = cameraId;
      selectedCameraInfo = new Camera.CameraInfo();
      Camera.getCameraInfo(index, selectedCameraInfo);
    }

    Camera camera;
    // After a search that found no back camera, index equals numCameras. This branch then opens
    // camera 0 and reloads its info so the index and facing match.
    if (index < numCameras) {
      camera = Camera.open(index);
    } else {
      if (explicitRequest) {  
        camera = null;
      } else {
        index = 0;
        camera = Camera.open(index);
        selectedCameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(0, selectedCameraInfo);
      }
    }

    if (camera == null) {
      return null;
    }

    return new OpenCamera(index, camera,
                          CameraFacing.values()[selectedCameraInfo.facing],
                          selectedCameraInfo.orientation);

  }

}
