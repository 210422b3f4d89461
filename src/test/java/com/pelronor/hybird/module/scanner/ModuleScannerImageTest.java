package com.pelronor.hybird.module.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.Vibrator;
import android.provider.MediaStore;

import com.pelronor.mdLoader.Page;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ModuleScannerImageTest {

    @Test
    public void encodedQrCodeDecodesBackToItsContent() throws Exception {
        // Each Page builds its own activity, so callback ids restart at cb1.
        Page page = new Page();
        // imgPath in the reply is the absolute saved file, which the next lines read back.
        JSONObject made = page.await(page.call("scanner", "encodeImg",
                "{\"content\":\"mdLoader 扫码\",\"saveImg\":{\"path\":\"fs://codes/qr.png\",\"w\":300,\"h\":300}}"));

        assertTrue(made.getBoolean("status"));
        assertFalse(made.has("albumPath"));
        Bitmap image = BitmapFactory.decodeFile(made.getString("imgPath"));
        assertEquals(300, image.getWidth());
        assertEquals(300, image.getHeight());

        // The non-ASCII content checks that decoding returns the text unchanged.
        JSONObject read = page.await(page.call("scanner", "decodeImg", "{\"path\":\"fs://codes/qr.png\"}"));
        assertTrue(read.getBoolean("status"));
        assertEquals("mdLoader 扫码", read.getString("content"));
    }

    @Test
    public void barCodeGoesToTheAlbumAndDecodes() throws Exception {
        Page page = new Page();
        // Deleting ALBUM first lets the length check below prove that this call wrote it.
        MediaStoreProvider.ALBUM.delete();
        MediaStoreProvider.install();
        JSONObject made = page.await(page.call("scanner", "encodeImg",
                "{\"content\":\"6901234567892\",\"type\":\"bar_image\",\"saveToAlbum\":true,"
                        + "\"saveImg\":{\"path\":\"fs://bar.png\",\"w\":300,\"h\":100}}"));

        // insert always appends id 7, so albumPath is the media images URI plus 7.
        assertEquals("content://media/external/images/media/7", made.getString("albumPath"));
        assertTrue(MediaStoreProvider.ALBUM.length() > 0);
        // imgPath is absolute, so decodeImg also takes a plain file path.
        JSONObject read = page.await(page.call("scanner", "decodeImg", "{\"path\":\"" + made.getString("imgPath") + "\"}"));
        assertEquals("6901234567892", read.getString("content"));
    }

    @Test
    public void imageWithoutCodeFailsAndUnknownPathGetsNoCallback() throws Exception {
        Page page = new Page();
        File blank = new File(page.activity.getFilesDir(), "blank.png");
        try (FileOutputStream out = new FileOutputStream(blank)) {
            // A new bitmap has nothing drawn on it, so there is no code to find.
            Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JSONObject read = page.await(page.call("scanner", "decodeImg", "{\"path\":\"fs://blank.png\"}"));
        assertFalse(read.getBoolean("status"));
        assertFalse(read.has("content"));

        String last = page.lastScript();
        // A bare relative name must produce no callback at all, so its id is ignored.
        page.call("scanner", "decodeImg", "{\"path\":\"blank.png\"}");
        // The sleep lets background work post a callback before the looper is drained; an
        // unchanged last script means none came.
        Thread.sleep(200);
        page.idle();
        assertEquals(last, page.lastScript());
    }

    /**
     * The device's media store: an image put in the album is row 7, written to ALBUM; a picked
     * document has no DATA column, its media row 7 has IMAGE_PATH.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Sits in the JVM temp directory, outside the activity's files, so it outlives a test
         * until deleted.
         */
        static final File ALBUM = new File(System.getProperty("java.io.tmpdir"), "mdLoader-album.jpg");
        static String IMAGE_PATH;

        static void install() {
            Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
            Robolectric.setupContentProvider(MediaStoreProvider.class, "com.android.providers.media.documents");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every other authority, media documents included, gets this one row whatever the URI.
            if (!MediaStore.AUTHORITY.equals(uri.getAuthority())) {
                MatrixCursor document = new MatrixCursor(new String[]{"_display_name"});
                document.addRow(new Object[]{"picked.png"});
                return document;
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // args[0] must hold the row id: the picked URI ending image%3A7 decodes only if "7"
            // arrives here.
            cursor.addRow(new Object[]{"7".equals(args[0]) ? IMAGE_PATH : null});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, 7);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every URI opens the same ALBUM file.
            return ParcelFileDescriptor.open(ALBUM, ParcelFileDescriptor.parseMode(mode));
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void pickedImageIsDecodedWithBeep() throws Exception {
        Page page = new Page();
        String sound = new File(page.activity.getFilesDir(), "beep.ogg").getAbsolutePath();
        // beep.ogg is never written; registering its path with a 100 ms duration and no
        // preparation delay lets the shadow player accept it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(100, 0));
        // encodeImg without saveImg still writes an image, and its path becomes row 7's DATA.
        MediaStoreProvider.IMAGE_PATH = page.await(page.call("scanner", "encodeImg", "{\"content\":\"picked\"}")).getString("imgPath");
        MediaStoreProvider.install();

        // With no path, decodeImg opens a picker and replies only after its result.
        String callbackId = page.call("scanner", "decodeImg", "{\"sound\":\"fs://beep.ogg\"}");
        Intent picker = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("image/*", picker.getType());

        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        shadowOf(page.activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        JSONObject read = page.await(callbackId);

        assertEquals("picked", read.getString("content"));
        Vibrator vibrator = (Vibrator) page.activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The sound option also vibrates, and the vibration is still running here.
        assertTrue(shadowOf(vibrator).isVibrating());

        // A storage document whose query gives no cursor at all.
        String stored = Environment.getExternalStorageDirectory() + "/Pictures/stored.png";
        // Saved under external storage at the file that the picked URI below names as
        // primary:Pictures/stored.png.
        page.await(page.call("scanner", "encodeImg", "{\"content\":\"stored\",\"saveImg\":{\"path\":\"" + stored + "\"}}"));
        callbackId = page.call("scanner", "decodeImg", "{}");
        picker = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        picked = Uri.parse("content://com.android.externalstorage.documents/document/primary%3APictures%2Fstored.png");
        shadowOf(page.activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("stored", page.await(callbackId).getString("content"));
    }
}
