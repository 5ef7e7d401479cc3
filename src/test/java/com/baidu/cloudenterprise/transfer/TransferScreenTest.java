/*
 * Drives MainActivity's transfer tab: each test signs in, seeds download task rows straight into
 * the per-user tasks table with addTask, opens the tab on a chosen page, lets the clock-throttled
 * loaders deliver with reload, then reads or clicks the expandable list's group headers and child
 * rows. Taps change task states, which stateOf reads back from the same table. Some tests go on
 * into the image viewer, the video player, a bound CloudService for the speed-up trial, or the
 * notification path behind the finished indicator. tearDown signs out and resets the stub server,
 * so rows and account state do not carry into the next test.
 */
package com.baidu.cloudenterprise.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.baidu.cloudenterprise.MainActivity;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.TestSession;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.account.api.AccountTasks;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore;
import com.baidu.cloudenterprise.preview.image.ImagePreviewActivity;
import com.baidu.cloudenterprise.preview.video.VideoPlayerActivity;
import com.baidu.cloudenterprise.preview.video.plugin.VideoPluginInstaller;
import com.baidu.cloudenterprise.service.CloudService;
import com.baidu.cloudenterprise.service.SchedulerBinder;
import com.baidu.cloudenterprise.transfer.probationary.DownloadSpeedUpTrial;
import com.baidu.cloudenterprise.transfer.probationary.IProbationary;
import com.baidu.cloudenterprise.transfer.storage.db.download.DownloadContract.DownloadTasks;
import com.baidu.cyberplayer.core.BVideoView;
import com.baidu.cyberplayer.utils.VersionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import stubdriver.Start;

/**
 * The transfer tab of the main screen: the download and upload pages, the task groups with their
 * progress, pause / resume / retry, delete with the local file, opening a finished image, the
 * speed-up trial of a company that bought nothing, the trial-product banner with its ask-admin
 * request, and the finished indicator.
 */
@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TransferScreenTest {

    private Application app;

    /**
     * Directory under the app's external files dir where seeded rows point their local_url and
     * where tests write the files.
     */
    private File downloads;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // External storage is marked mounted before getExternalFilesDir is called for the
        // downloads directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        downloads = new File(app.getExternalFilesDir(null), "downloads");
        downloads.mkdirs();
    }

    @After
    public void tearDown() throws Exception {
        // Undoes what each test leaves behind: the signed-in session and any server-side changes.
        AccountManager.getInstance().logout2(app);
        TransferTestSupport.resetServer();
    }

    /**
     * Opens MainActivity on the transfer tab at the given page, runs it up to resumed, and idles
     * the paused main looper so posted fragment work has run before the test looks at views.
     */
    private ActivityController<MainActivity> openTransferTab(int page) throws Exception {
        Intent intent = new Intent(app, MainActivity.class);
        intent.putExtra(MainActivity.EXTRA_MAIN_TAB_INDEX_KEY, MainActivity.TAB_TRANSFER);
        intent.putExtra(TransferListTabFragment.EXTRA_TRANSFER_TAB_INDEX_KEY, page);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static TransferListTabFragment tab(MainActivity activity) {
        // The transfer tab fragment is found by its tag, "main_tab_2".
        return (TransferListTabFragment) activity.getSupportFragmentManager().findFragmentByTag("main_tab_2");
    }

    private static DownloadListFragment downloadPage(MainActivity activity) {
        // Valid only while the download page is current; the cast fails otherwise.
        return (DownloadListFragment) tab(activity).getCurrentFragment();
    }

    private Uri tasks() {
        return DownloadTasks.getTasksUri(AccountManager.getInstance().getUserName());
    }

    /**
     * Seeds one task row with a local file under downloads, a remote path under /Downloads/, and
     * the given state, byte offset, size, rate and extra_info_num. Returns the new row's _id,
     * parsed from the last segment of the inserted URI.
     */
    private int addTask(String name, int state, long offset, long size, long rate, int extra) {
        ContentValues values = new ContentValues();
        values.put("local_url", new File(downloads, name).getPath());
        values.put("remote_url", "/Downloads/" + name);
        values.put("state", state);
        values.put("offset_size", offset);
        values.put("size", size);
        values.put("rate", rate);
        values.put("extra_info_num", extra);
        values.put("type", 0);
        values.put("priority", 0);
        values.put("date", System.currentTimeMillis());
        values.put("owner_uk", 1100000001L);
        Uri uri = app.getContentResolver().insert(tasks(), values);
        return Integer.parseInt(uri.getLastPathSegment());
    }

    /** The state of a task, or -1 when its row is gone. */
    private int stateOf(int id) {
        // Selects the row by _id with a bound argument.
        Cursor c = app.getContentResolver().query(tasks(), new String[] {"state"}, "_id=?",
                new String[] {String.valueOf(id)}, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    /**
     * Joins each group header's left text with a trailing '|', e.g. "Download failed
     * (1)|Downloading (1)|Downloaded (1)|", so order and counts are checked in one assert.
     */
    private static String groupTitles(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder sb = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            View header = adapter.getGroupView(g, true, null, list);
            sb.append(((TextView) header.findViewById(R.id.left_text)).getText()).append('|');
        }
        return sb.toString();
    }

    /** The child row of a group, bound as the list shows it. */
    private static View row(ExpandableListView list, int group, int child) {
        // A null convertView makes the adapter build and bind a fresh view on every call, so a row
        // fetched after a reload shows current data.
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    /**
     * Maps a group id to its position in the list; the ids used here are 106, 109 and 110, and an
     * AssertionError names the id when no such group is shown.
     */
    private static int groupOf(ExpandableListView list, int groupId) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (adapter.getGroupId(g) == groupId) {
                return g;
            }
        }
        throw new AssertionError("no group " + groupId);
    }

    /** Lets the list loaders (throttled by the clock) deliver what changed. */
    private void reload(MainActivity activity) throws Exception {
        // Four rounds of 100 ms real sleep, 400 ms of fake clock and a looper idle: 1600 ms of
        // clock time in all, so background loads can finish and throttled deliveries come due.
        for (int i = 0; i < 4; i++) {
            Thread.sleep(100);
            ShadowSystemClock.advanceBy(Duration.ofMillis(400));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The transfer tab opens on the page a notification names. */
    @Test
    public void transferTabOpensOnTheNotifiedPage() throws Exception {
        TestSession.signIn(app, "alice");
        MainActivity activity = openTransferTab(TransferListTabFragment.INDEX_UPLOAD_TAB).get();

        TransferListTabFragment tab = tab(activity);
        assertNotNull(tab);
        assertTrue(tab.isVisible());
        assertEquals(TransferListTabFragment.INDEX_UPLOAD_TAB, tab.mViewPager.getCurrentItem());
        assertTrue(tab.getCurrentFragment() instanceof UploadListFragment);
        assertEquals("Transfers", ((TextView) tab.getView().findViewById(R.id.title_bar_center_label)).getText());
    }

    /** Failed, running and finished downloads in their groups, with progress and speed. */
    @Test
    public void listsShowFailedRunningAndFinishedTasks() throws Exception {
        TestSession.signIn(app, "alice");
        // Rows: a failed task with extra_info_num 1, a running one at 524288 of 1048576 bytes and
        // 65536 bytes per second, and a finished one.
        addTask("lost.txt", 106, 0, 100, 0, 1);
        addTask("big.bin", 104, 524288, 1048576, 65536, 0);
        addTask("done.txt", 110, 10, 10, 0, 0);
        MainActivity activity = openTransferTab(TransferListTabFragment.INDEX_DOWNLOAD_TAB).get();
        reload(activity);

        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.download_task_list_view);
        // The groups can arrive after reload returns, so their count is polled before anything is
        // read.
        TestSession.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 3);
        assertEquals("Download failed (1)|Downloading (1)|Downloaded (1)|", groupTitles(list));

        View failed = row(list, groupOf(list, 106), 0);
        // extra_info_num 1 on the failed row shows as the not-on-server message.
        assertEquals("The file is no longer on the server", ((TextView) failed.findViewById(R.id.desc)).getText());
        // The running row, stored with state 104, is found under group 109.
        View running = row(list, groupOf(list, 109), 0);
        assertEquals("big.bin", ((TextView) running.findViewById(R.id.title)).getText().toString());
        // 524288 / 1048576 is half, shown as progress 50.
        assertEquals(50, ((android.widget.ProgressBar) running.findViewById(R.id.progress_bar)).getProgress());
        assertTrue(((TextView) running.findViewById(R.id.task_status)).getText().toString().endsWith("/s"));
        assertEquals(View.VISIBLE, row(list, groupOf(list, 110), 0).findViewById(R.id.finish_btn).getVisibility());
    }

    /** Pause and resume one task, pause all and start all, retry a failed one. */
    @Test
    public void pauseResumeAndRetry() throws Exception {
        TestSession.signIn(app, "alice");
        int failed = addTask("lost.txt", 106, 0, 100, 0, 1);
        int running = addTask("big.bin", 104, 1000, 4000, 100, 0);
        MainActivity activity = openTransferTab(TransferListTabFragment.INDEX_DOWNLOAD_TAB).get();
        reload(activity);
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.download_task_list_view);
        TestSession.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);

        // The click pauses the task at once: its state is 105 before any reload.
        row(list, groupOf(list, 109), 0).findViewById(R.id.btn_box).performClick();
        assertEquals(105, stateOf(running));
        reload(activity);
        row(list, groupOf(list, 109), 0).findViewById(R.id.btn_box).performClick();
        // A second click resumes it, and either 104 or 100 is accepted.
        assertTrue(stateOf(running) == 104 || stateOf(running) == 100);
        reload(activity);

        // The header is rebuilt from the adapter after each reload, since its button text flips
        // between "Pause all" and "Start all".
        View header = list.getExpandableListAdapter().getGroupView(groupOf(list, 109), true, null, list);
        TextView all = (TextView) header.findViewById(R.id.right_btn);
        assertEquals("Pause all", all.getText().toString());
        all.performClick();
        // Pause all and start all take effect asynchronously, so their states are polled rather
        // than asserted at once.
        TestSession.waitFor(() -> stateOf(running) == 105);
        reload(activity);
        header = list.getExpandableListAdapter().getGroupView(groupOf(list, 109), true, null, list);
        all = (TextView) header.findViewById(R.id.right_btn);
        assertEquals("Start all", all.getText().toString());
        all.performClick();
        TestSession.waitFor(() -> stateOf(running) == 100);

        // Retry removes the failed row, so stateOf gives -1, and adds a new row for the same
        // remote path at state 100, found by remote_url because its id is new.
        row(list, groupOf(list, 106), 0).findViewById(R.id.retry_btn).performClick();
        assertEquals(-1, stateOf(failed));
        Cursor c = app.getContentResolver().query(tasks(), new String[] {"state"}, "remote_url=?",
                new String[] {"/Downloads/lost.txt"}, null);
        assertTrue(c.moveToFirst());
        assertEquals(100, c.getInt(0));
        c.close();
    }

    /** A finished task deleted with its local file. */
    @Test
    public void deleteTaskWithItsFile() throws Exception {
        TestSession.signIn(app, "alice");
        // A real local file is written so the delete can be seen removing it.
        File file = new File(downloads, "old.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("old".getBytes("UTF-8"));
        }
        int done = addTask("old.txt", 110, 3, 3, 0, 0);
        MainActivity activity = openTransferTab(TransferListTabFragment.INDEX_DOWNLOAD_TAB).get();
        reload(activity);
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.download_task_list_view);
        TestSession.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);

        DownloadListFragment page = downloadPage(activity);
        // Edit mode, select all, the toolbar delete, then the OK button of the latest dialog
        // Robolectric recorded.
        page.switchEditModeByTitleRightBtn();
        page.onSelectAllClick();
        activity.findViewById(R.id.edit_tools_delete_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.dialog_button_ok).performClick();

        // Row and file removal are polled together, then the confirmation toast.
        TestSession.waitFor(() -> stateOf(done) == -1 && !file.exists());
        TestSession.waitFor(() -> "Deleted".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A tap on a finished image opens the image viewer. */
    @Test
    public void finishedImageOpensTheViewer() throws Exception {
        TestSession.signIn(app, "alice");
        File image = new File(downloads, "logo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // The file holds the first four PNG signature bytes: 0x89 followed by "PNG".
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        }
        addTask("logo.png", 110, 4, 4, 0, 0);
        MainActivity activity = openTransferTab(TransferListTabFragment.INDEX_DOWNLOAD_TAB).get();
        reload(activity);
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.download_task_list_view);
        TestSession.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);

        View row = row(list, 0, 0);
        // The page's child-click handler is called directly with the bound row and its id, and the
        // started intent is then read from the activity's shadow.
        downloadPage(activity).onChildClick(list, row, 0, 0, list.getExpandableListAdapter().getChildId(0, 0));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(new ComponentName(app, ImagePreviewActivity.class), started.getComponent());
    }

    /** A finished video download plays from the list once the player plugin is there. */
    @Test
    public void finishedVideoPlays() throws Exception {
        TestSession.signIn(app, "alice");
        // The plugin as its installer leaves it: the library where the check looks, its version noted.
        File plugin = new File(app.getFilesDir(), "libcyberplayer-netdisk.so");
        plugin.createNewFile();
        ConfigStore.getInstance().putString("key_video_sdk_version", VersionManager.getInstance().getCurrentVersion());
        // Clearing the installer's singleton makes the next access build a new one after the file
        // and version above exist; finally clears it again along with the file and the stored
        // version.
        ReflectionHelpers.setStaticField(VideoPluginInstaller.class, "instance", null);
        try {
            // 5 * 32768 = 163840 bytes, written to disk and recorded as a finished task of that
            // size.
            TransferTestSupport.write(downloads, "clip.mp4", TransferTestSupport.bytes(5 * 32768, 1));
            addTask("clip.mp4", 110, 5 * 32768, 5 * 32768, 0, 0);
            ActivityController<MainActivity> main = openTransferTab(TransferListTabFragment.INDEX_DOWNLOAD_TAB);
            reload(main.get());
            ExpandableListView list = (ExpandableListView) main.get().findViewById(R.id.download_task_list_view);
            TestSession.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);
            downloadPage(main.get()).onChildClick(list, row(list, 0, 0), 0, 0, list.getExpandableListAdapter().getChildId(0, 0));
            Intent started = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(new ComponentName(app, VideoPlayerActivity.class), started.getComponent());
            // The player is built from the exact intent the list started.
            ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, started)
                    .setup();
            BVideoView view = (BVideoView) player.get().findViewById(R.id.video_view);
            // Waits until the view is playing and its position has reached at least 1.
            TestSession.waitFor(() -> view.isPlaying() && view.getCurrentPosition() >= 1);
            assertEquals(5, view.getDuration());
            // Both activities are torn down inside the try, before the plugin cleanup in finally
            // runs.
            player.pause().stop().destroy();
            main.pause().stop().destroy();
        } finally {
            plugin.delete();
            ConfigStore.getInstance().remove("key_video_sdk_version");
            ConfigStore.getInstance().commit();
            ReflectionHelpers.setStaticField(VideoPluginInstaller.class, "instance", null);
        }
    }

    /** A company that bought nothing is offered the speed-up while a download runs. */
    @Test
    public void speedUpTrialBeginsCountsDownAndEnds() throws Exception {
        TestSession.signIn(app, "hana");
        // computeStatus is 0 for this account's company, against 1 for the trial company in the
        // banner test.
        assertEquals(0, AccountManager.getInstance().getEnterpriseInfo().computeStatus());
        CloudService service = Robolectric.buildService(CloudService.class).get();
        SchedulerBinder binder = new SchedulerBinder(service);
        // The service is built without being bound; the shadow hands this binder to any
        // bindService for CloudService, so the screen and the test share one IProbationary.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CloudService.class), binder);
        // A running task at 4096 of 1048576 bytes.
        addTask("scans.bin", 104, 4096, 1048576, 2048, 0);
        MainActivity activity = openTransferTab(TransferListTabFragment.INDEX_DOWNLOAD_TAB).get();
        reload(activity);

        // What the download scheduler does when it starts a task.
        IProbationary probationary = binder.getProbationary();
        // offer is given this user's scheduler tasks URI.
        DownloadSpeedUpTrial.offer(probationary, app.getContentResolver(),
                DownloadTasks.getSchedulerUri(AccountManager.getInstance().getUserName()));
        View guide = activity.findViewById(R.id.guide_layout);
        TestSession.waitFor(() -> guide.getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.probationary_begin_layout).getVisibility() == View.VISIBLE);
        TextView button = (TextView) activity.findViewById(R.id.btn_free_probationary);
        assertEquals("Speed up", button.getText().toString());

        button.performClick();
        // Each poll advances the clock a second, driving the countdown until the running layout
        // shows.
        TestSession.waitFor(() -> {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            return activity.findViewById(R.id.probationary_running_layout).getVisibility() == View.VISIBLE;
        });
        // The title holds a two-digit minutes:seconds countdown.
        assertTrue(((TextView) activity.findViewById(R.id.running_guide_title)).getText().toString()
                .matches("Downloads are sped up: \\d\\d:\\d\\d left\\."));
        // Waits until ConfigStore2 holds a non-empty located_download_token.
        TestSession.waitFor(() -> !com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2.getInstance()
                .getString("located_download_token", "").isEmpty());

        // A 301-second jump, then one-second steps until the end layout shows.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(301));
        TestSession.waitFor(() -> {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            return activity.findViewById(R.id.probationary_end_layout).getVisibility() == View.VISIBLE;
        });
    }

    /** A trial company's member sees the banner on a large download and asks the admin. */
    @Test
    public void trialBannerAsksTheAdministrator() throws Exception {
        TestSession.signIn(app, "erin");
        // The role comes with the user's info, which the app fetches after sign-in.
        AccountTasks.fetchUserInfo(new ApiParams(app, new TestSession.Receiver()),
                new ArrayList<Long>(Collections.singletonList(AccountManager.getInstance().getUk())), true);
        // The fetch runs in the background, so the test waits until the account no longer counts
        // as a member.
        TestSession.waitFor(() -> !AccountManager.getInstance().isMember());
        assertEquals(1, AccountManager.getInstance().getEnterpriseInfo().computeStatus());
        com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2.getInstance()
                .putString("probationary_guide_view_time", "");
        // A task of 200 * 1024 * 1024 = 209715200 bytes, running at 4096 bytes per second.
        addTask("manifest.iso", 104, 1024, 200L * 1024 * 1024, 4096, 0);
        MainActivity activity = openTransferTab(TransferListTabFragment.INDEX_DOWNLOAD_TAB).get();
        reload(activity);

        View banner = activity.findViewById(R.id.guide_layout_2);
        TestSession.waitFor(() -> banner.getVisibility() == View.VISIBLE);
        TextView title = (TextView) activity.findViewById(R.id.guide_title_product_try);
        // The title must carry exactly one ClickableSpan; its onClick is called directly, and the
        // toast confirms the request went out.
        ClickableSpan[] spans = ((Spanned) title.getText()).getSpans(0, title.getText().length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(title);
        TestSession.waitFor(() -> "The administrator was told".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * A finished upload marks the main screen's Transfers tab, which then opens on
     * uploads; showing the transfer list clears the mark.
     */
    @Test
    public void finishedTaskIndicator() throws Exception {
        TestSession.signIn(app, "alice");
        // Built without the tab extras, unlike openTransferTab.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView transferTab = (TextView) activity.findViewById(R.id.tab_transfer);
        // Index 2 of getCompoundDrawables is the right-hand drawable, where the mark shows; null
        // means no mark.
        assertEquals(null, transferTab.getCompoundDrawables()[2]);

        // The test checks only what this notification does to the tab mark and the helper's count.
        new TransferNotificationManager().onTransferNotification(0, 100, 0, 0, 1, 0, 0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(transferTab.getCompoundDrawables()[2]);
        // The helper's count equals the upload page index, and that is the page the tab opens on
        // after the click below.
        assertEquals(TransferListTabFragment.INDEX_UPLOAD_TAB, FinishedIndicatorHelper.getInstance().getCount());

        // Clicking the tab shows the transfer list, which clears the mark.
        transferTab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, transferTab.getCompoundDrawables()[2]);
        assertEquals(TransferListTabFragment.INDEX_UPLOAD_TAB, tab(activity).mViewPager.getCurrentItem());
    }
}
