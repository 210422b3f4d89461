package cn.galnenor.android.scanner;

/**
 * Which way a camera faces.
 *
 */

public enum CameraFacing {
	/**
	 * Order matters: values() is indexed by Camera.CameraInfo.facing, where 0 is back and 1 is
	 * front.
	 */
	BACK,FRONT
}
