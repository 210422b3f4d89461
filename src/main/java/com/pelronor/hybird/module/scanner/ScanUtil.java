/*
 * Encodes text with ZXing's MultiFormatWriter and paints the bit matrix black on white into a
 * bitmap. The bitmap is written as a PNG and can also be inserted into the picture album. The
 * album location is left in the static ALBUM_IMG_PATH, for the caller to read right after the
 * call.
 */
package com.pelronor.hybird.module.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * Makes QR and bar code images.
 */
public class ScanUtil {

    /**
     * Where the last image saved with isSaveToAlbum stands in the picture album; null when the
     * last image was not put there.
     */
    public static String ALBUM_IMG_PATH;

    /**
     * Draws content as a QR code (a bar code when isBar), w by h pixels, and writes it as a PNG to
     * savePath, or to a file of the app's own when savePath is empty. Returns the path written,
     * or null when it could not be written.
     */
    public static String scanResult2img(String content, String savePath, int w, int h, boolean isSaveToAlbum,
                                        boolean isBar, Context context) throws WriterException {
        // Cleared first, so a thrown WriterException leaves null rather than an earlier call's
        // location.
        ALBUM_IMG_PATH = null;
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // UTF-8 lets non-ASCII text round-trip; a margin of 1 keeps the quiet zone narrow.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new MultiFormatWriter().encode(content,
                isBar ? BarcodeFormat.CODE_128 : BarcodeFormat.QR_CODE, w, h, hints);
        // Sizes come from the matrix, which ZXing may make larger than w by h when the code needs
        // more room.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major order, pixel (x, y) at y * width + x; set bits are black.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);

        if (TextUtils.isEmpty(savePath)) {
            // A millisecond timestamp gives a new file name on each call, such as code_ followed
            // by the time and .png in getFilesDir.
            savePath = new File(context.getFilesDir(), "code_" + System.currentTimeMillis() + ".png").getAbsolutePath();
        }
        File file = new File(savePath);
        // Creates the folders of savePath when they do not exist.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.w("ScanUtil", "cannot write " + savePath, e);
            // A null return tells the caller that nothing was written.
            savePath = null;
        }
        // insertImage stores the bitmap itself, titled with the file's name and described by
        // content.
        ALBUM_IMG_PATH = isSaveToAlbum
                ? MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, file.getName(), content)
                : null;
        return savePath;
    }
}
