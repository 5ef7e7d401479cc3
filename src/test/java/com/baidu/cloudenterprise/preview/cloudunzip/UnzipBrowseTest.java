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
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.TestSession;
import com.baidu.cloudenterprise.account.AccountManager;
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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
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
        PreviewTests.syncCloudFiles(app);
        List<String> saved = PreviewTests.cloudPaths(app, "server_path LIKE ?", "/Projects/%");
        assertTrue(saved.toString(), saved.contains("/Projects/readme.txt"));
        assertTrue(saved.toString(), saved.contains("/Projects/docs/notes/todo.txt"));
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
