/*
 * Checks the download path against the stub server: files become download task rows through
 * DownloadTaskQueue, a TaskStore started on those rows fetches the bytes into the download
 * directory, and each task's state is read back from the per-user tasks table. setUp resets the
 * server and signs in, keeping the account's user name, stoken, company id and uk, which every
 * queue, store and task constructor here takes. Tests poll with TestSession.waitFor until rows
 * reach a state, stop the store, then compare the local file with the server's bytes.
 */
package com.baidu.cloudenterprise.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.baidu.cloudenterprise.TestSession;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.storge.config.StoragePathConfig;
import com.baidu.cloudenterprise.cloudfile.api.FileTaskDispatcher;
import com.baidu.cloudenterprise.cloudfile.model.FileWrapper;
import com.baidu.cloudenterprise.transfer.storage.DownloadTaskStorage;
import com.baidu.cloudenterprise.transfer.storage.db.download.DownloadContract;
import com.baidu.cloudenterprise.transfer.storage.db.preview.PreviewUris;
import com.baidu.cloudenterprise.transfer.task.DownloadTask;
import com.baidu.cloudenterprise.transfer.task.DownloadTaskQueue;
import com.baidu.cloudenterprise.transfer.task.DownloadTaskStorageSpec;
import com.baidu.cloudenterprise.transfer.task.PreviewTask;
import com.baidu.cloudenterprise.transfer.task.TaskStore;
import com.baidu.cloudenterprise.transfer.task.enqueue.DownloadTaskCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import stubdriver.Start;

@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DownloadJobsTest {

    private Application app;
    /**
     * Credentials of the signed-in account, captured once in setUp and passed to each queue, store
     * and task.
     */
    private String user;
    private String stoken;
    private String cid;
    private long uk;

    @Before
    public void setUp() throws Exception {
        TransferTestSupport.resetServer();
        app = RuntimeEnvironment.getApplication();
        TestSession.signIn(app, "alice");
        AccountManager account = AccountManager.getInstance();
        user = account.getUserName();
        stoken = account.getStoken();
        cid = account.getCompanyId();
        uk = account.getUk();
    }

    @Test
    public void enqueuedDownloadsWaitAtTheirLocalPaths() throws Exception {
        // No TaskStore is started in this test, so the queued row stays at state 100, and its
        // local path is the download directory followed by the remote path.
        enqueue(file("/Documents/welcome.txt", 120));
        TestSession.waitFor(() -> count("state=100") == 1);
        assertEquals(1, count("local_url='" + StoragePathConfig.getDownloadDirectory() + "/Documents/welcome.txt'"));
    }

    @Test
    public void downloadFetchesItsBlocksAndFailsForAFileGoneFromTheServer() throws Exception {
        TransferTestSupport.useWifi(app);
        // 10 * 1024 * 1024 + 7 = 10485767 bytes, seven bytes past a whole multiple of 1 MiB.
        byte[] content = TransferTestSupport.bytes(10 * 1024 * 1024 + 7, 4);
        TransferTestSupport.putServerFile(uk, "/Documents/big.bin", content);

        // The folder listed, as the download is picked from it.
        TestSession.Receiver listed = new TestSession.Receiver();
        FileTaskDispatcher.enqueueFlagged(new ApiParams(app, listed), "/Documents", true);
        listed.await();

        // The store is started before anything is queued and stopped only after both rows settle:
        // 110 for the file that exists and 106 for the one missing from the server.
        TaskStore store = TaskStore.create(app, new DownloadTaskStorageSpec(app.getContentResolver(), user, stoken,
                cid), null, null);
        store.start();
        enqueue(file("/Documents/big.bin", content.length), file("/Documents/gone.bin", 100));
        TestSession.waitFor(() -> count("state=110") == 1 && count("state=106") == 1);
        store.stop(true);

        String local = StoragePathConfig.getDownloadDirectory() + "/Documents/big.bin";
        assertArrayEquals(content, Files.readAllBytes(new File(local).toPath()));
        // extra_info_num 1: the file is not on the server.
        assertEquals(1, count("state=106 AND extra_info_num=1 AND remote_url='/Documents/gone.bin'"));
        // The finished download is reported by its fs_id.
        long fsId = TransferTestSupport.serverFsId(uk, "/Documents/big.bin");
        // The report is polled for, since it may arrive after the row has finished.
        TestSession.waitFor(() -> TransferTestSupport.downloadsReported().contains(fsId));
    }

    /** A lone running download's notice says it is in progress, not "of 1 files". */
    @Test
    public void loneDownloadNoticeShowsTheSingleTaskTitle() throws Exception {
        TransferTestSupport.useWifi(app);
        // 512 * 1024 = 524288 bytes at 65536 bytes per second is about 8 seconds of transfer.
        byte[] content = TransferTestSupport.bytes(512 * 1024, 5);
        TransferTestSupport.putServerFile(uk, "/Documents/solo.bin", content);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The stub server's line speed keeps the download running while its notice is read.
        System.setProperty("stubserver.bytesPerSecond", String.valueOf(64 * 1024));
        // This is the only store here given a TransferNotificationManager; the test waits for
        // notification 1001 to appear.
        TaskStore store = TaskStore.create(app, new DownloadTaskStorageSpec(app.getContentResolver(), user, stoken,
                cid), new TransferNotificationManager(), null);
        try {
            store.start();
            enqueue(file("/Documents/solo.bin", content.length));
            TestSession.waitFor(() -> shadowOf(nm).getNotification(1001) != null);
        } finally {
            // The speed property is cleared and the store stopped in finally, so a failed wait
            // leaves neither the throttle nor running transfers for later tests.
            System.clearProperty("stubserver.bytesPerSecond");
            store.stop(true);
        }
        String title = String.valueOf(shadowOf(nm).getNotification(1001).extras.getCharSequence(
                Notification.EXTRA_TITLE));
        assertTrue(title, title.startsWith("Download in progress, "));
    }

    @Test
    public void previewDownloadRunsOnAMobileNetworkAndFinishesItsRow() throws Exception {
        // Unlike the other download tests there is no useWifi call here.
        byte[] content = TransferTestSupport.serverFile(uk, "/Documents/plan.md");
        TaskStore store = TaskStore.create(app, new PreviewTask(app.getContentResolver(), user, stoken, cid), null,
                null);
        store.setMaxActiveCount(1);
        store.start();
        String local = StoragePathConfig.getPreviewDirectory() + "/Documents/plan.md";
        DownloadTask task = new DownloadTask(local, "/Documents/plan.md", uk, content.length, null, user, stoken,
                cid);
        task.setFastMode(true);
        // The task is inserted directly through DownloadTaskStorage rather than the queue, and
        // previewState() then watches the preview tasks URI for state 110.
        new DownloadTaskStorage(user).insertDownloadTask(app.getContentResolver(), task, true, true);
        TestSession.waitFor(() -> previewState() == 110);
        store.stop(true);

        assertArrayEquals(content, Files.readAllBytes(new File(local).toPath()));
    }

    private FileWrapper file(String path, long size) {
        // The display name is the text after the last '/': "/Documents/big.bin" gives "big.bin".
        return new FileWrapper(path.substring(path.lastIndexOf('/') + 1), 0, size, path, null, 0, uk);
    }

    private void enqueue(FileWrapper... files) {
        // The same list goes to the queue and to the DownloadTaskGenerator inside the callback.
        List<FileWrapper> list = Arrays.asList(files);
        new DownloadTaskQueue(user, stoken, cid).enqueueDownloads(list,
                new DownloadTaskCallback(new DownloadTaskGenerator(list, 1), null, new UploadJobsTest.NoPrompt()),
                null, 0);
    }

    /**
     * Counts this user's task rows matching a raw SQL selection; only _id is fetched, since just
     * the count matters.
     */
    private int count(String where) {
        Cursor cursor = app.getContentResolver().query(DownloadContract.DownloadTasks.getTasksUri(user),
                new String[]{"_id"}, where, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * State of the first preview task row, or -1 while there is none, so waitFor can poll before
     * the row exists.
     */
    private int previewState() {
        Uri uri = PreviewUris.buildPreviewTasksUri(user);
        Cursor cursor = app.getContentResolver().query(uri, new String[]{"state"}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }
}
