/*
 * Loads an image file scaled down by a power of two so that its longer side fits MAX_SIDE. The
 * bounds are read first, so the full-size image is never decoded.
 */
package cn.galnenor.android.scanner.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

public final class BitmapUtils {

  /** Images are scaled down until no side is longer than this, which is plenty for decoding. */
  private static final int MAX_SIDE = 1024;

  private BitmapUtils() {
  }

  /**
   * The image at path, scaled down for decoding; null when there is none.
   */
  public static Bitmap getCompressedBitmap(String path) {
    if (TextUtils.isEmpty(path)) {
      return null;
    }
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);
    int sampleSize = 1;
    // For 4000 by 3000: 4000 / 1 and 4000 / 2 exceed 1024, 4000 / 4 = 1000 does not, so sampleSize
    // is 4 and the result is about 1000 by 750.
    while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
      sampleSize *= 2;
    }
    options.inJustDecodeBounds = false;
    options.inSampleSize = sampleSize;
    return BitmapFactory.decodeFile(path, options);
  }
}
