package com.baidu.cloudenterprise.preview.cloudunzip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.TestSession;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;
import com.baidu.cloudenterprise.cloudfile.api.FileTaskDispatcher;
import com.baidu.cloudenterprise.cloudfile.storage.prefs.FileManagerPrefs;
import com.baidu.cloudenterprise.notification.NotificationHelper;
import com.baidu.cloudenterprise.preview.OpenFileDialog;
import com.baidu.cloudenterprise.preview.FileOpener;
import com.baidu.cloudenterprise.preview.PreviewTests;
import com.baidu.cloudenterprise.service.CloudService;
import com.baidu.cloudenterprise.transfer.storage.db.download.DownloadContract.DownloadTasks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubdriver.Start;

/**
 * Opening a cloud zip from the file list: the dialog screen lists the archive (asking for the
 * password of a protected one, showing the progress of a large one) and hands over to the
 * archive's file list; entries picked there are saved to a cloud folder.
 */
@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UnzipBrowseTest {

    private Application app;
    private ActivityController<UnzipFileListActivity> listController;
    private ServiceController<CloudService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Frames only as the clock goes on: the progress dialog's endless animation would keep
        // idling the main looper for ever.
        ShadowChoreographer.setPaused(true);
        PreviewTests.resetAndSignIn(app, "alice");
        // No archive task of an earlier test counts as running (the list would refuse new ones).
        new FileManagerPrefs().markSuccess();
    }

    @After
    public void tearDown() throws Exception {
        if (listController != null) {
            listController.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        ShadowChoreographer.setPaused(false);
        // The jobs of this test end before its user signs out and the server is reset: one still
        // running would be answered "not signed in" in the next test, by that test's receivers.
        Start.awaitBackgroundWork();
        AccountManager.getInstance().logout2(app);
        ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer").getMethod("reset").invoke(null);
    }

    @Test
    public void listsAnArchive() throws Exception {
        UnzipShowDialogActivity dialog = start("/Archives/samples.zip").get();
        waitFor(() -> dialog.isFinishing());
        assertEquals(names("docs", "images", "readme.txt"), rows(openList()));
    }

    @Test
    public void asksForThePassword() throws Exception {
        UnzipShowDialogActivity dialog = start("/Archives/secret.zip").get();
        waitFor(() -> dialog.mPasswordDialog != null && dialog.mPasswordDialog.isShowing());
        type(dialog, "pine");
        // A wrong password asks again.
        waitFor(() -> dialog.mPasswordDialog.isShowing());
        TextView title = (TextView) dialog.mPasswordDialog.findViewById(R.id.txt_confirmdialog_title);
        assertEquals("Wrong password. Enter it again", title.getText().toString());
        type(dialog, "maple");
        waitFor(() -> dialog.isFinishing());
        Intent list = PreviewTests.startedActivities().get(0);
        assertEquals("maple", list.getStringExtra("extra_key_password"));
        assertEquals(names("contracts", "logo.png"), rows(list));
    }

    @Test
    public void showsTheProgressOfALargeArchive() throws Exception {
        UnzipShowDialogActivity dialog = start("/Archives/large.zip").get();
        final List<String> progress = new ArrayList<String>();
        waitFor(() -> {
            if (dialog.mUnzipListProgressText != null) {
                String text = dialog.mUnzipListProgressText.getText().toString();
                if (progress.isEmpty() || !progress.get(progress.size() - 1).equals(text)) {
                    progress.add(text);
                }
            }
            return dialog.isFinishing();
        });
        assertTrue(progress.toString(), progress.contains("50%"));
        assertEquals("100%", progress.get(progress.size() - 1));
        assertEquals(names("raw", "summary.txt"), rows(openList()));
    }

    @Test
    public void savesEntriesToACloudFolder() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> entries = new ArrayList<String>();
        entries.add("/readme.txt");
        entries.add("/docs");
        Intent intent = new FileOpener().createUnzipSubpathsIntent(host, 2, "/Archives/samples.zip", entries,
                "/Projects", PreviewTests.ALICE_UK, 0);
        final UnzipShowDialogActivity dialog = Robolectric.buildActivity(UnzipShowDialogActivity.class, intent)
                .setup().get();
        waitFor(() -> dialog.isFinishing());
        // Synced as PreviewTests.syncCloudFiles does, but with the clock going on: a layout pass
        // waiting for the paused choreographer's next frame holds the reply back until then.
        TestSession.Receiver synced = new TestSession.Receiver();
        FileTaskDispatcher.startSync(new ApiParams(app, synced));
        waitFor(() -> synced.code != 0);
        assertEquals("sync", 1, synced.code);
        List<String> saved = PreviewTests.cloudPaths(app, "server_path LIKE ?", "/Projects/%");
        assertTrue(saved.toString(), saved.contains("/Projects/readme.txt"));
        assertTrue(saved.toString(), saved.contains("/Projects/docs/notes/todo.txt"));
    }

    /** A sub-folder is listed by the dialog screen (type 3) and the next page loads at the end. */
    @Test
    public void opensASubFolderAndLoadsMore() throws Exception {
        UnzipFileListActivity list = browse("/Archives/letters.zip");
        assertEquals(names("letters"), rows(list));
        click(list, "letters");
        final ListView listView = (ListView) list.findViewById(R.id.listview);
        waitFor(() -> rows(list).size() == 50);
        int total = listView.getAdapter().getCount();
        ((AbsListView.OnScrollListener) listView).onScroll(listView, total - 1, 1, total);
        waitFor(() -> rows(list).size() == 60);
        assertTrue(rows(list).contains("letter60.txt"));
    }

    /** A file of the archive is extracted (type 5) to its folder and opened from there. */
    @Test
    public void previewsAFileInsideTheArchive() throws Exception {
        UnzipFileListActivity list = browse("/Archives/samples.zip");
        rows(list);
        PreviewTests.installViewer(app);
        click(list, "readme.txt");
        final List<Intent> started = new ArrayList<Intent>();
        waitFor(() -> {
            started.addAll(PreviewTests.startedActivities());
            return started.size() > 0 && OpenFileDialog.class.getName()
                    .equals(started.get(started.size() - 1).getComponent().getClassName());
        });
        Intent opened = started.get(started.size() - 1);
        assertEquals("/Extracted/samples_md5/readme.txt", opened.getStringExtra(OpenFileDialog.EXTRA_KEY_REMOTE_PATH));
    }

    /** Entries picked for download are extracted (type 4) and become download rows. */
    @Test
    public void downloadsEntries() throws Exception {
        UnzipFileListActivity list = browse("/Archives/samples.zip");
        rows(list);
        ListView listView = (ListView) list.findViewById(R.id.listview);
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, position(listView, "readme.txt"), 0);
        forgetStartedScreens(list);
        list.findViewById(R.id.btn_to_download).performClick();
        waitFor(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
        Intent download = shadowOf(list).getNextStartedActivityForResult().intent;
        UnzipShowDialogActivity downloading = Robolectric.buildActivity(UnzipShowDialogActivity.class, download)
                .setup().get();
        final List<String> rows = new ArrayList<String>();
        waitFor(() -> {
            rows.clear();
            Cursor c = app.getContentResolver().query(
                    DownloadTasks.getTasksUri(AccountManager.getInstance().getUserName()),
                    new String[]{"remote_url"}, null, null, null);
            while (c.moveToNext()) {
                rows.add(c.getString(0));
            }
            c.close();
            return downloading.isFinishing() && !rows.isEmpty();
        });
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).matches("/Extracted/samples_\\d{14}/readme.txt"));
    }

    /** A save sent to the background is followed in a notice, through the service's receiver. */
    @Test
    public void aHiddenSaveEndsInANotice() throws Exception {
        service = Robolectric.buildService(CloudService.class).create();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> entries = new ArrayList<String>();
        entries.add("/summary.txt");
        // Out of a large archive the server's copy runs a few seconds.
        Intent intent = new FileOpener().createUnzipSubpathsIntent(host, 2, "/Archives/large.zip", entries,
                "/Projects", PreviewTests.ALICE_UK, 0);
        UnzipShowDialogActivity dialog = Robolectric.buildActivity(UnzipShowDialogActivity.class, intent).setup().get();
        // Hidden once the copy's polling job listens for it (the job may wait for a free thread).
        waitFor(() -> dialog.mUnzipCopyDialog != null && dialog.mUnzipCopyDialog.isShowing()
                && ((Map<?, ?>) ReflectionHelpers.getField(LocalBroadcastManager.getInstance(app), "mActions"))
                        .containsKey("com.baidu.cloudenterprise.ACTION_UNZIP_TASK_HIDE"));
        dialog.mUnzipCopyDialog.findViewById(R.id.dialog_button_ok).performClick();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The running notice (2001) gives way to the done notice (2002), which opens the folder.
        waitFor(() -> shadowOf(manager).getNotification(2002) != null);
        Notification done = shadowOf(manager).getNotification(2002);
        assertEquals("Files saved from an archive", shadowOf(done).getContentTitle().toString());
        assertEquals("/Projects", shadowOf(done.contentIntent).getSavedIntent().getStringExtra("extra_path"));
    }

    /** A listing sent to the background ends in the notice the server's push brings. */
    @Test
    public void aHiddenListingEndsInThePushedNotice() throws Exception {
        UnzipShowDialogActivity dialog = start("/Archives/large.zip").get();
        waitFor(() -> dialog.mUnzipListDialog != null && dialog.mUnzipListDialog.isShowing());
        dialog.mUnzipListDialog.findViewById(R.id.dialog_button_ok).performClick();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Unzip notices take ids from 2003 up, one each.
        final List<Notification> done = new ArrayList<Notification>();
        waitFor(() -> {
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                if ("large.zip was extracted.".equals(String.valueOf(shadowOf(n).getContentText()))) {
                    done.add(n);
                }
            }
            return !done.isEmpty();
        });
        assertEquals("/Archives/large.zip", shadowOf(done.get(0).contentIntent).getSavedIntent().getStringExtra("extra_key_path"));
        // Another archive's notice leaves this one opening its own archive.
        ConfigStore2.getInstance().putString("unzip_file_task_info", "{\"taskid\":\"t2\",\"path\":\"/Archives/samples.zip\"}");
        NotificationHelper.showUnzipResult(app, "t2", 0);
        assertEquals("/Archives/large.zip", shadowOf(done.get(0).contentIntent).getSavedIntent().getStringExtra("extra_key_path"));
    }

    /** A list opened straight on a sub-folder of the archive closes on back. */
    @Test
    public void backClosesAListOpenedOnASubFolder() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new FileOpener().createUnzipShowIntent(host, 1, "/Archives/samples.zip", "/docs", 2000,
                PreviewTests.ALICE_UK, "md5");
        UnzipShowDialogActivity dialog = Robolectric.buildActivity(UnzipShowDialogActivity.class, intent).setup().get();
        waitFor(() -> dialog.isFinishing());
        UnzipFileListActivity list = open(openList());
        assertEquals(names("guide.txt", "notes"), rows(list));
        list.onBackPressed();
        assertTrue(list.isFinishing());
    }

    /** Taps a row; the dialog screen it starts for a result runs to its end and hands the result back. */
    private void click(UnzipFileListActivity list, String name) throws Exception {
        ListView listView = (ListView) list.findViewById(R.id.listview);
        int position = position(listView, name);
        forgetStartedScreens(list);
        listView.performItemClick(null, position, listView.getAdapter().getItemId(position));
        waitFor(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = shadowOf(list).getNextStartedActivityForResult();
        UnzipShowDialogActivity dialog = Robolectric.buildActivity(UnzipShowDialogActivity.class, next.intent)
                .setup().get();
        waitFor(() -> dialog.isFinishing());
        shadowOf(list).receiveResult(next.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    /**
     * Forgets the screens started so far (the list itself among them), so that the next one
     * looked at is the one a tap starts, whenever the app gets to starting it.
     */
    private static void forgetStartedScreens(Activity activity) {
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
        }
        PreviewTests.startedActivities();
    }

    private static int position(ListView listView, String name) {
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            Object item = listView.getAdapter().getItem(i);
            if (item instanceof Cursor && name.equals(((Cursor) item).getString(((Cursor) item).getColumnIndex("file_name")))) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Opens an archive from the file list: its dialog screen lists it and starts its file list. */
    private UnzipFileListActivity browse(String path) throws Exception {
        UnzipShowDialogActivity dialog = start(path).get();
        waitFor(() -> dialog.isFinishing());
        return open(openList());
    }

    private UnzipFileListActivity open(Intent list) {
        listController = Robolectric.buildActivity(UnzipFileListActivity.class, list).setup();
        return listController.get();
    }

    /**
     * Waits as TestSession does, the main looper's clock going on (the dialogs post delayed work,
     * the diff job polls every 2 s of it) faster than the real one.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        TestSession.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    private ActivityController<UnzipShowDialogActivity> start(String path) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new FileOpener().createUnzipShowIntent(host, 1, path, "/", 2000, PreviewTests.ALICE_UK,
                "md5");
        return Robolectric.buildActivity(UnzipShowDialogActivity.class, intent).setup();
    }

    private static void type(UnzipShowDialogActivity dialog, String password) {
        Dialog shown = ShadowDialog.getLatestDialog();
        ((EditText) shown.findViewById(R.id.password_edittext)).setText(password);
        shown.findViewById(R.id.dialog_button_ok).performClick();
    }

    private static Intent openList() {
        List<Intent> started = PreviewTests.startedActivities();
        assertEquals(1, started.size());
        assertEquals(UnzipFileListActivity.class.getName(), started.get(0).getComponent().getClassName());
        return started.get(0);
    }

    /** The entry names the archive's file list shows. */
    private Set<String> rows(Intent list) throws Exception {
        return rows(open(list));
    }

    static Set<String> rows(UnzipFileListActivity activity) throws Exception {
        final ListView listView = (ListView) activity.findViewById(R.id.listview);
        waitFor(() -> listView.getAdapter() != null
                && listView.getAdapter().getCount() > listView.getHeaderViewsCount() + listView.getFooterViewsCount());
        Set<String> names = new HashSet<String>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            Object item = listView.getAdapter().getItem(i);
            if (item instanceof android.database.Cursor) {
                android.database.Cursor c = (android.database.Cursor) item;
                names.add(c.getString(c.getColumnIndex("file_name")));
            }
        }
        return names;
    }

    static Set<String> names(String... names) {
        Set<String> set = new HashSet<String>();
        for (String name : names) {
            set.add(name);
        }
        return set;
    }
}
