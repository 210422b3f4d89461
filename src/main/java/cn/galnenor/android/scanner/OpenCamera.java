/*
 * Holds one opened camera together with its index, facing and sensor orientation, all fixed at
 * construction. ScannerView reads the facing and orientation to turn its preview.
 */
package cn.galnenor.android.scanner;

import android.hardware.Camera;

/**
 * A camera that OpenCameraInterface opened, with which way it faces and how its image is turned.
 */
public final class OpenCamera {

  private final int index;
  private final Camera camera;
  private final CameraFacing facing;
  /**
   * Degrees that the camera's image is turned, which ScannerView.displayOrientation combines with
   * the display's rotation.
   */
  private final int orientation;

  public OpenCamera(int index, Camera camera, CameraFacing facing, int orientation) {
    this.index = index;
    this.camera = camera;
    this.facing = facing;
    this.orientation = orientation;
  }

  public int getIndex() {
    return index;
  }

  public Camera getCamera() {
    return camera;
  }

  public CameraFacing getFacing() {
    return facing;
  }

  public int getOrientation() {
    return orientation;
  }
}
