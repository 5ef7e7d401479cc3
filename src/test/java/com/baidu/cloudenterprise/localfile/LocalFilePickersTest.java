/*
 * Drives the upload and download-folder pickers as a user would, against a mounted shared-storage
 * directory and the media store that Robolectric provides. Each screen that the app starts for a
 * result is built by hand from the intent it recorded. Its result is then passed back to the
 * caller with receiveResult, so the chain tab → albums → images → cloud folder picker mirrors a
 * device. The upload test ends by reading the upload provider's rows for the signed-in user. The
 * settings test ends by reading the stored download directory.
 */
package com.baidu.cloudenterprise.localfile;

import static org.junit.Assert.assertEquals;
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
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.TestSession;
import com.baidu.cloudenterprise.MainActivity;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.storge.config.StoragePathConfig;
import com.baidu.cloudenterprise.cloudfile.CloudFileFragment;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;
import com.baidu.cloudenterprise.cloudfile.FileScreens;
import com.baidu.cloudenterprise.cloudfile.PickFilePathActivity;
import com.baidu.cloudenterprise.localfile.selectpath.DownloadPathPickActivity;
import com.baidu.cloudenterprise.localfile.upload.BucketActivity;
import com.baidu.cloudenterprise.localfile.upload.UploadFileSelectActivity;
import com.baidu.cloudenterprise.personalcenter.PersonalSettingsActivity;
import com.baidu.cloudenterprise.transfer.storage.db.upload.UploadTaskContract;
import com.baidu.cloudenterprise.widget.CachedFragmentPagerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubdriver.Start;

/**
 * The local file pickers on the device's shared storage and media store: the upload
 * selection from the cloud-file tab (albums, then the images of one, and documents; target folder
 * from the cloud folder picker) ending in upload rows, and the download folder picked
 * from settings.
 */
@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LocalFilePickersTest {

    /**
     * Owner id returned by the cloud folder picker as extra_owner_uk, alongside the chosen path.
     */
    private static final long ALICE = 1100000001L;

    private Application app;
    private File storage;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Without the mounted state the pickers would see no shared storage to list.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        storage = Environment.getExternalStorageDirectory();
    }

    /** The default download folder picked here is not kept for later tests. */
    @After
    public void tearDown() {
        // Removes the download folder that downloadFolderIsPickedFromSettings saves, so later
        // tests start from the default.
        ConfigStore2.getInstance().remove("default_directory");
        ConfigStore2.getInstance().commit();
    }

    @Test
    public void twoImagesFromAnAlbumAndADocumentBecomeThreeUploads() throws Exception {
        // The cloud tab has to show the Documents folder first, because the document upload later
        // goes into the folder currently shown.
        FileScreens.resetServer();
        FileScreens.joinWifi();
        MainActivity main = FileScreens.openMain("alice");
        CloudFileFragment tab = FileScreens.tab(main, MainActivity.TAB_CLOUD_FILE);
        FileScreens.waitForRow(tab, "Documents");
        FileScreens.tapRow(tab, "Documents");
        FileScreens.waitForRow(tab, "plan.md");
        // The modified times 300, 200, 100 and 50 fix the order: the Camera album (3 images) is
        // newer than Screenshots (1 image), and within Camera sunrise comes before harbour, then
        // menu.
        File sunrise = addImage("Camera", "sunrise.jpg", 300);
        File harbour = addImage("Camera", "harbour.jpg", 200);
        addImage("Camera", "menu.jpg", 100);
        addImage("Screenshots", "screen.png", 50);
        // Only report.pdf is expected in the document list; notes.bin shares its folder but is
        // expected to be left out.
        File report = write(new File(storage, "Documents/report.pdf"));
        write(new File(storage, "Documents/notes.bin"));

        // Images: the tab's upload dialog, then the albums, the newest first, each with its count.
        uploadType(tab, 0);
        // The tab only records the start, so BucketActivity is built from that intent, and its
        // result is later sent back to the tab through the same request.
        ShadowActivity.IntentForResult toBuckets = shadowOf(main).getNextStartedActivityForResult();
        BucketActivity buckets = Robolectric.buildActivity(BucketActivity.class, toBuckets.intent).setup().get();
        final AdapterView<?> albums = (AdapterView<?>) buckets.findViewById(R.id.bucket_grid);
        // The album list fills in asynchronously, so this waits until both albums are listed.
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
        assertEquals("Not uploaded", pager.getAdapter().getPageTitle(0));
        assertEquals("All", pager.getAdapter().getPageTitle(1));
        // Page 0 is the "Not uploaded" tab; its grid holds Camera's three images.
        final AdapterView<?> grid = (AdapterView<?>) page(pager, 0).findViewById(R.id.folder_grid);
        TestSession.waitFor(() -> grid.getAdapter().getCount() == 3);
        // The newest first: sunrise, harbour, menu.
        click(grid, 0);
        click(grid, 1);
        // The button label counts the selection: two taps give "(2)".
        assertEquals("Upload (2)", ((TextView) images.findViewById(R.id.button_select_ok)).getText().toString());

        // The target folder comes from the cloud folder picker; with files chosen that ends it.
        images.findViewById(R.id.upload_layout).performClick();
        ShadowActivity.IntentForResult toFolder = shadowOf(images).getNextStartedActivityForResult();
        assertEquals(PickFilePathActivity.class.getName(), toFolder.intent.getComponent().getClassName());
        // Answers the folder request as the cloud picker would; with files already selected, this
        // finishes the image page.
        shadowOf(images).receiveResult(toFolder.intent, Activity.RESULT_OK, new Intent()
                .putExtra("extra_path", "/Photos").putExtra("extra_owner_uk", ALICE));
        assertTrue(images.isFinishing());
        // The album page hands the selection on to the tab.
        shadowOf(buckets).receiveResult(toImages.intent, shadowOf(images).getResultCode(),
                shadowOf(images).getResultIntent());
        assertTrue(buckets.isFinishing());
        shadowOf(main).receiveResult(toBuckets.intent, shadowOf(buckets).getResultCode(),
                shadowOf(buckets).getResultIntent());

        // Documents go straight to the file page, into the folder shown.
        uploadType(tab, 1);
        // No album step for documents: the dialog's second type opens UploadFileSelectActivity
        // directly.
        ShadowActivity.IntentForResult toDocs = shadowOf(main).getNextStartedActivityForResult();
        UploadFileSelectActivity documents = Robolectric.buildActivity(UploadFileSelectActivity.class,
                toDocs.intent).setup().get();
        final AdapterView<?> list = (AdapterView<?>) page((ViewPager) documents.findViewById(
                R.id.fragment_container), 0).findViewById(R.id.list);
        TestSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("report.pdf", text(list, 0, R.id.info_text));
        // The target label shows the cloud folder the tab was on, which the document's remote path
        // below inherits.
        assertEquals("Documents", ((TextView) documents.findViewById(R.id.upload_path)).getText().toString());
        click(list, 0);
        documents.findViewById(R.id.button_select_ok).performClick();
        assertTrue(documents.isFinishing());
        shadowOf(main).receiveResult(toDocs.intent, shadowOf(documents).getResultCode(),
                shadowOf(documents).getResultIntent());

        // Three upload rows, from the picked files to the folders chosen.
        final List<String> rows = new ArrayList<String>();
        // Upload rows are written in the background; uploads() re-reads the table on each poll
        // until all three are there.
        TestSession.waitFor(() -> uploads(rows).size() == 3);
        // Local paths are canonical and remote ones are the picked folder plus the file name:
        // "/Photos/" for images, "/Documents/" for the document.
        assertTrue(rows.contains(sunrise.getCanonicalPath() + " > /Photos/" + sunrise.getName()));
        assertTrue(rows.contains(harbour.getCanonicalPath() + " > /Photos/" + harbour.getName()));
        assertTrue(rows.contains(report.getCanonicalPath() + " > /Documents/report.pdf"));
    }

    @Test
    public void downloadFolderIsPickedFromSettings() throws Exception {
        // Storage root holds two folders and one file; the picker is expected to list the folders
        // only.
        File download = new File(storage, "Download");
        assertTrue(download.mkdirs());
        assertTrue(new File(storage, "Movies").mkdirs());
        write(new File(storage, "notes.txt"));

        // The settings row opens the picker by its action.
        ActivityController<PersonalSettingsActivity> screen = Robolectric.buildActivity(PersonalSettingsActivity.class)
                .setup();
        PersonalSettingsActivity settings = screen.get();
        final TextView shown = (TextView) settings.findViewById(R.id.selecte_default_download_position)
                .findViewById(R.id.item_info);
        settings.findViewById(R.id.selecte_default_download_position).performClick();
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        // The settings row starts the picker by action, so the class is set explicitly for
        // Robolectric to build it.
        Intent pick = new Intent(request.intent).setClass(app, DownloadPathPickActivity.class);
        DownloadPathPickActivity picker = Robolectric.buildActivity(DownloadPathPickActivity.class, pick)
                .setup().get();

        // The root lists the storage; in it, only the folders.
        final AdapterView<?> folders = (AdapterView<?>) picker.findViewById(R.id.file_list);
        // At the root the picker offers a single entry, the storage directory itself, named as its
        // last path part.
        TestSession.waitFor(() -> folders.getAdapter() != null && folders.getAdapter().getCount() == 1);
        assertEquals(storage.getName(), text(folders, 0, R.id.file_name_text));
        click(folders, 0);
        // Inside storage only Download and Movies appear, in that order; notes.txt is not listed.
        TestSession.waitFor(() -> folders.getAdapter().getCount() == 2);
        assertEquals("Download", text(folders, 0, R.id.file_name_text));
        assertEquals("Movies", text(folders, 1, R.id.file_name_text));
        click(folders, 0);
        // Tapping a folder selects it without finishing the picker; the label shows the absolute
        // path.
        assertEquals("Download to: " + download.getAbsolutePath(),
                ((TextView) picker.findViewById(R.id.download_path_text)).getText().toString());

        // OK: the folder goes back to settings, which shows and keeps it.
        picker.findViewById(R.id.bottom_btn).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(settings).receiveResult(request.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        assertEquals(download.getAbsolutePath(), shown.getText().toString());
        // The choice must be saved as well as shown; tearDown removes it again.
        assertEquals(download.getAbsolutePath(), StoragePathConfig.getDownloadDirectory());
        // Closed, so it no longer listens to the Wi-Fi-only switch in later tests.
        screen.pause().stop().destroy();
    }

    /** Taps Upload on the tab and the type at the position in its dialog. */
    private static void uploadType(CloudFileFragment tab, int position) {
        // The Upload button sits in one of the list's header views; each header is built fresh
        // from the adapter and clicked if it has the button.
        for (int i = 0; i < tab.mListView.getHeaderViewsCount(); i++) {
            View button = tab.mListView.getAdapter().getView(i, null, tab.mListView).findViewById(R.id.button_upload);
            if (button != null) {
                button.performClick();
            }
        }
        // The type dialog is the latest one shown; position 0 opens the images flow and 1 the
        // documents flow.
        GridView types = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.upload_gridview);
        click(types, position);
        // Lets the click's posted work run, so the started activity is recorded before the caller
        // reads it.
        FileScreens.idle();
    }

    /** The signed-in user's upload rows, as "local > remote". */
    private List<String> uploads(List<String> rows) {
        // The list is reused across polls, so it is cleared to keep rows from piling up.
        rows.clear();
        // Upload rows live under a content URI per user name, so only the signed-in user's rows
        // are read.
        try (Cursor c = app.getContentResolver().query(UploadTaskContract.UploadTasks.getContentUri(
                AccountManager.getInstance().getUserName()), new String[] { "local_url", "remote_url" },
                null, null, null)) {
            while (c != null && c.moveToNext()) {
                rows.add(c.getString(0) + " > " + c.getString(1));
            }
        }
        return rows;
    }

    /** Puts an image into an album of the media store and its bytes at the path the store gives. */
    private File addImage(String album, String name, long modified) throws Exception {
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        // Puts the image under DCIM/<album>/, and the store turns that into the file path read
        // back below.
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
        // The album id is the hash of the lower-cased parent folder, so images written to the same
        // folder share one album.
        bucket.put(MediaStore.Images.Media.BUCKET_ID,
                String.valueOf(file.getParent().toLowerCase().hashCode()));
        bucket.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
        // Sets the newest-first order the pickers are expected to sort by.
        bucket.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        resolver.update(uri, bucket, null, null);
        return file;
    }

    private static File write(File file) throws Exception {
        // Creates missing parent folders, then writes four bytes, so every file exists with a
        // non-zero size.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] { 1, 2, 3, 4 });
        }
        return file;
    }

    /** The view of a pager's page. */
    private static View page(ViewPager pager, int position) {
        // Reads the fragment the pager's adapter keeps for that position, without paging to it.
        return ((CachedFragmentPagerAdapter) pager.getAdapter()).getFragment(position).getView();
    }

    /** A tap on a row, as the list reports it. */
    private static void click(AdapterView<?> list, int position) {
        // Builds the row view fresh from the adapter, so a row can be tapped before the list has
        // laid it out.
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
    }

    /** The text a row shows in the view with that id. */
    private static String text(AdapterView<?> list, int position, int id) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        // Like click, renders the row from the adapter rather than the laid-out children, so any
        // position can be read.
        return ((TextView) adapter.getView(position, null, list).findViewById(id)).getText().toString();
    }
}
