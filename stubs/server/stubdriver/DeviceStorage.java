/*
 * Stand-in for the phone's own files, for the start (the terminal driver in stubs/server/stubdriver):
 * a phone comes with pictures and documents on its shared storage, and its media store lists the
 * pictures by album. Under Robolectric the storage is an empty directory and the media store an
 * empty table, so this puts a few of each there before the app starts. It does none of the app's
 * work.
 */
package stubdriver;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * Mounts the shared storage and fills it: images in two camera albums (registered in the media
 * store with their album, newest first as listed), documents under Documents (with a 9 MiB file
 * of random bytes, for uploads in blocks), and an empty Download folder.
 */
final class DeviceStorage {

    /** Album, file name, colour. */
    private static final Object[][] IMAGES = {
        { "Camera", "sunrise.jpg", Color.rgb(0xF5, 0xA6, 0x23) },
        { "Camera", "harbour.jpg", Color.rgb(0x2E, 0x6B, 0xD8) },
        { "Camera", "bakery.jpg", Color.rgb(0x8D, 0x6E, 0x63) },
        { "Screenshots", "menu.png", Color.rgb(0x43, 0xA0, 0x47) },
    };

    /** Path under the storage, contents. */
    private static final String[][] DOCUMENTS = {
        { "Documents/report.pdf", "%PDF-1.4\n% quarterly report\n" },
        { "Documents/minutes.docx", "Minutes of the Monday meeting\n" },
        { "Documents/todo.txt", "- book the printer\n- send the poster\n" },
        { "Documents/budget.csv", "item,amount\nprinting,1200\nsoftware,860\ntravel,430\n" },
        { "Documents/empty.txt", "" },
    };

    private DeviceStorage() {
    }

    static void fill(Application app, PrintStream out) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        try {
            long modified = System.currentTimeMillis() / 1000;
            for (Object[] image : IMAGES) {
                addImage(app.getContentResolver(), (String) image[0], (String) image[1], (Integer) image[2],
                        modified--);
            }
            for (String[] document : DOCUMENTS) {
                write(new File(root, document[0]), document[1].getBytes(StandardCharsets.UTF_8));
            }
            byte[] scans = new byte[9 * 1024 * 1024 + 5];
            new java.util.Random(9).nextBytes(scans);
            write(new File(root, "Documents/scans.bin"), scans);
            new File(root, "Download").mkdirs();
            out.println("Phone storage " + root + ": " + IMAGES.length + " images in the media store, "
                    + (DOCUMENTS.length + 1) + " documents in Documents, an empty Download folder.");
        } catch (IOException | RuntimeException e) {
            out.println("(the phone's storage could not be filled: " + e + ")");
        }
    }

    /** Registers an image in the media store, then writes it where the store says it lies. */
    private static void addImage(ContentResolver resolver, String album, String name, int color, long modified)
            throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/" + album + "/");
        values.put(MediaStore.Images.Media.MIME_TYPE, name.endsWith(".png") ? "image/png" : "image/jpeg");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        try (Cursor c = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
            c.moveToFirst();
            path = c.getString(0);
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                    90, stream);
        }
        // What a phone's media scanner fills in: the album (a bucket per folder) and the time.
        ContentValues scanned = new ContentValues();
        scanned.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(file.getParent().toLowerCase().hashCode()));
        scanned.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
        scanned.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        scanned.put(MediaStore.Images.Media.SIZE, file.length());
        resolver.update(uri, scanned, null, null);
    }

    private static void write(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(file)) {
            stream.write(bytes);
        }
    }
}
