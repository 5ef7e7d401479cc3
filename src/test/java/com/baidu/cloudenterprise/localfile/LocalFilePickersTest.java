package com.baidu.cloudenterprise.localfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.TestSession;
import com.baidu.cloudenterprise.base.BaseFragment;
import com.baidu.cloudenterprise.cloudfile.PickFilePathActivity;
import com.baidu.cloudenterprise.localfile.selectpath.DownloadPathPickActivity;
import com.baidu.cloudenterprise.localfile.upload.BucketActivity;
import com.baidu.cloudenterprise.localfile.upload.UploadFileSelectActivity;
import com.baidu.cloudenterprise.localfile.utility.FilterType;
import com.baidu.cloudenterprise.widget.CachedFragmentPagerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubdriver.Start;

/**
 * The local file pickers on the device's shared storage and media store: the upload selection
 * (albums, then the images of one, and documents; target folder from the cloud folder picker)
 * returned to the caller's onActivityResult, and the download folder picker.
 */
@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LocalFilePickersTest {

    private static final long ALICE = 1100000001L;
    private static final int PICK_FILE = 100;

    private Application app;
    private File storage;

    /** The caller of the upload pickers, keeping what its onActivityResult gets. */
    public static class CallerFragment extends BaseFragment {
        final List<Intent> results = new ArrayList<Intent>();

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == PICK_FILE && resultCode == Activity.RESULT_OK) {
                results.add(data);
            }
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        storage = Environment.getExternalStorageDirectory();
    }

    @Test
    public void imagesFromAnAlbumAndADocumentAreReturnedToTheCaller() throws Exception {
        TestSession.signIn(app, "alice");
        File sunrise = addImage("Camera", "sunrise.jpg", 300);
        File harbour = addImage("Camera", "harbour.jpg", 200);
        addImage("Camera", "menu.jpg", 100);
        addImage("Screenshots", "screen.png", 50);
        File report = write(new File(storage, "Documents/report.pdf"));
        write(new File(storage, "Documents/notes.bin"));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CallerFragment caller = new CallerFragment();
        host.getSupportFragmentManager().beginTransaction().add(caller, "caller").commitNow();

        // Images: the albums, the newest first, each with its image count.
        BucketActivity.startActivityForUpload(caller, "/", ALICE, PICK_FILE);
        ShadowActivity.IntentForResult toBuckets = shadowOf(host).getNextStartedActivityForResult();
        BucketActivity buckets = Robolectric.buildActivity(BucketActivity.class, toBuckets.intent).setup().get();
        final AdapterView<?> albums = (AdapterView<?>) buckets.findViewById(R.id.bucket_grid);
        TestSession.waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 2);
        assertEquals("Camera", text(albums, 0, R.id.folder_title));
        assertEquals("3", text(albums, 0, R.id.folder_title_num));
        assertEquals("Screenshots", text(albums, 1, R.id.folder_title));

        // The album opens the image page: not uploaded and all tabs.
        click(albums, 0);
        ShadowActivity.IntentForResult toImages = shadowOf(buckets).getNextStartedActivityForResult();
        assertEquals(UploadFileSelectActivity.class.getName(), toImages.intent.getComponent().getClassName());
        UploadFileSelectActivity images = Robolectric.buildActivity(UploadFileSelectActivity.class,
                toImages.intent).setup().get();
        final ViewPager pager = (ViewPager) images.findViewById(R.id.fragment_container);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Not uploaded", pager.getAdapter().getPageTitle(0));
        assertEquals("All", pager.getAdapter().getPageTitle(1));
        final AdapterView<?> grid = (AdapterView<?>) page(pager, 0).findViewById(R.id.folder_grid);
        final AdapterView<?> allGrid = (AdapterView<?>) page(pager, 1).findViewById(R.id.folder_grid);
        TestSession.waitFor(() -> grid.getAdapter().getCount() == 3 && allGrid.getAdapter().getCount() == 3);
        assertEquals("Not uploaded: 3", ((TextView) page(pager, 0).findViewById(R.id.text_num)).getText().toString());
        assertEquals("All images: 3", ((TextView) page(pager, 1).findViewById(R.id.text_num)).getText().toString());
        // The newest first: sunrise, harbour, menu.
        click(grid, 0);
        click(grid, 1);
        assertEquals("Upload (2)", ((TextView) images.findViewById(R.id.button_select_ok)).getText().toString());

        // The target folder comes from the cloud folder picker; with files chosen that ends it.
        images.findViewById(R.id.upload_layout).performClick();
        ShadowActivity.IntentForResult toFolder = shadowOf(images).getNextStartedActivityForResult();
        assertEquals(PickFilePathActivity.class.getName(), toFolder.intent.getComponent().getClassName());
        shadowOf(images).receiveResult(toFolder.intent, Activity.RESULT_OK, new Intent()
                .putExtra("extra_path", "/Documents").putExtra("extra_owner_uk", ALICE));
        assertTrue(images.isFinishing());

        // The album page hands the selection on to the caller.
        shadowOf(buckets).receiveResult(toImages.intent, shadowOf(images).getResultCode(),
                shadowOf(images).getResultIntent());
        assertTrue(buckets.isFinishing());
        shadowOf(host).receiveResult(toBuckets.intent, shadowOf(buckets).getResultCode(),
                shadowOf(buckets).getResultIntent());
        assertEquals(1, caller.results.size());
        Intent picked = caller.results.get(0);
        List<Uri> uris = picked.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals(sunrise.getCanonicalPath(), uris.get(0).getPath());
        assertEquals(harbour.getCanonicalPath(), uris.get(1).getPath());
        assertEquals("/Documents", picked.getStringExtra("com.baidu.netdisk.TO_UPLOAD_PATH"));
        assertEquals(ALICE, picked.getLongExtra("com.baidu.netdisk.TO_UPLOAD_UK", 0));

        // Documents go straight to the file page: the folder first, then the file, then upload.
        Intent toDocuments = new Intent(host, UploadFileSelectActivity.class)
                .putExtra("com.baidu.netdisk.FROM_UPLOAD_PATH", "/")
                .putExtra("com.baidu.netdisk.FROM_OWNER_UK", ALICE)
                .putExtra("com.baidu.netdisk.FITER_TYPE", FilterType.EDocument.ordinal());
        caller.startActivityForResult(toDocuments, PICK_FILE);
        ShadowActivity.IntentForResult toDocs = shadowOf(host).getNextStartedActivityForResult();
        UploadFileSelectActivity documents = Robolectric.buildActivity(UploadFileSelectActivity.class,
                toDocs.intent).setup().get();
        final ViewPager docPager = (ViewPager) documents.findViewById(R.id.fragment_container);
        final AdapterView<?> list = (AdapterView<?>) page(docPager, 0).findViewById(R.id.list);
        TestSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("report.pdf", text(list, 0, R.id.info_text));
        documents.findViewById(R.id.upload_layout).performClick();
        ShadowActivity.IntentForResult toDocFolder = shadowOf(documents).getNextStartedActivityForResult();
        shadowOf(documents).receiveResult(toDocFolder.intent, Activity.RESULT_OK, new Intent()
                .putExtra("extra_path", "/Documents").putExtra("extra_owner_uk", ALICE));
        assertEquals("Documents", ((TextView) documents.findViewById(R.id.upload_path)).getText().toString());
        click(list, 0);
        documents.findViewById(R.id.button_select_ok).performClick();
        assertTrue(documents.isFinishing());
        shadowOf(host).receiveResult(toDocs.intent, shadowOf(documents).getResultCode(),
                shadowOf(documents).getResultIntent());
        assertEquals(2, caller.results.size());
        List<Uri> docs = caller.results.get(1).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, docs.size());
        assertEquals(report.getCanonicalPath(), docs.get(0).getPath());
        assertEquals("/Documents", caller.results.get(1).getStringExtra("com.baidu.netdisk.TO_UPLOAD_PATH"));
    }

    @Test
    public void downloadFolderIsPickedOnTheStorage() throws Exception {
        File download = new File(storage, "Download");
        assertTrue(download.mkdirs());
        assertTrue(new File(storage, "Movies").mkdirs());
        write(new File(storage, "notes.txt"));

        // As the settings screen asks: by its action, opening at the current default folder.
        Intent pick = new Intent("com.baidu.netdisk.PICK_DIRECTORY_FOR_WRITE")
                .setPackage(app.getPackageName());
        assertNotNull(app.getPackageManager().resolveActivity(pick, 0));
        pick.setClass(app, DownloadPathPickActivity.class)
                .putExtra("com.baidu.netdisk.FITER_TYPE", FilterType.EDirectory.ordinal())
                .putExtra("current_directory", storage.getAbsolutePath());
        DownloadPathPickActivity picker = Robolectric.buildActivity(DownloadPathPickActivity.class, pick)
                .setup().get();

        // The root lists the storage; in it, only the folders.
        final AdapterView<?> folders = (AdapterView<?>) picker.findViewById(R.id.file_list);
        TestSession.waitFor(() -> folders.getAdapter() != null && folders.getAdapter().getCount() == 1);
        assertEquals(storage.getName(), text(folders, 0, R.id.file_name_text));
        click(folders, 0);
        TestSession.waitFor(() -> folders.getAdapter().getCount() == 2);
        assertEquals("Download", text(folders, 0, R.id.file_name_text));
        assertEquals("Movies", text(folders, 1, R.id.file_name_text));
        click(folders, 0);
        assertEquals("Download to: " + download.getAbsolutePath(),
                ((TextView) picker.findViewById(R.id.download_path_text)).getText().toString());

        picker.findViewById(R.id.bottom_btn).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Uri.fromFile(download), result.getData());
        // What the settings screen keeps as the default folder.
        assertEquals(download.getAbsolutePath(), Uri.decode(result.getDataString()).substring(7));
    }

    /** Puts an image into an album of the media store and its bytes at the path the store gives. */
    private File addImage(String album, String name, long modified) throws Exception {
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/" + album + "/");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        try (Cursor c = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
            assertTrue(c.moveToFirst());
            path = c.getString(0);
        }
        File file = write(new File(path));
        ContentValues bucket = new ContentValues();
        bucket.put(MediaStore.Images.Media.BUCKET_ID,
                String.valueOf(file.getParent().toLowerCase().hashCode()));
        bucket.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
        bucket.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        resolver.update(uri, bucket, null, null);
        return file;
    }

    private static File write(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] { 1, 2, 3, 4 });
        }
        return file;
    }

    /** The view of a pager's page. */
    private static View page(ViewPager pager, int position) {
        return ((CachedFragmentPagerAdapter) pager.getAdapter()).getFragment(position).getView();
    }

    /** A tap on a row, as the list reports it. */
    private static void click(AdapterView<?> list, int position) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
    }

    /** The text a row shows in the view with that id. */
    private static String text(AdapterView<?> list, int position, int id) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        return ((TextView) adapter.getView(position, null, list).findViewById(id)).getText().toString();
    }
}
