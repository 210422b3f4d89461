/*
 * Turns an image Uri from a picker into a file path. File Uris give their path directly. Media
 * documents are looked up by id in MediaStore's images table for their DATA column. Documents on
 * primary external storage are joined to the storage root.
 */
package cn.galnenor.android.scanner.decode;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public final class Utils {

  private Utils() {
  }

  /**
   * A file path for a picked image's Uri: a media or external storage document, or a file Uri;
   * null for any other.
   */
  public static String getPath(Context context, Uri uri) {
    if ("file".equalsIgnoreCase(uri.getScheme())) {
      return uri.getPath();
    }
    String authority = uri.getAuthority();
    if ("com.android.providers.media.documents".equals(authority)) {
      // The document id has the form type:id, for example image:42, and the part after the colon
      // is the row id.
      String id = DocumentsContract.getDocumentId(uri).split(":")[1];
      String[] projection = {MediaStore.Images.Media.DATA};
      // try-with-resources closes the cursor, and accepts a null cursor, which then yields null.
      try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
          projection, MediaStore.Images.Media._ID + "=?", new String[]{id}, null)) {
        if (cursor != null && cursor.moveToFirst()) {
          return cursor.getString(0);
        }
      }
    } else if ("com.android.externalstorage.documents".equals(authority)) {
      String[] split = DocumentsContract.getDocumentId(uri).split(":");
      // Only the primary volume is mapped, so primary:DCIM/a.jpg becomes the storage root plus
      // /DCIM/a.jpg; other volumes fall through to null.
      if ("primary".equalsIgnoreCase(split[0])) {
        return Environment.getExternalStorageDirectory() + "/" + split[1];
      }
    }
    return null;
  }
}
