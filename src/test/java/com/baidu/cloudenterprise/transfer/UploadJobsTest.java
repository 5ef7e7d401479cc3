/*
 * Runs uploads against the stub server as the signed-in user "alice", passing the account's name,
 * stoken, company id and uk, which setUp caches, to every task it creates. Each test enqueues
 * local file URIs for "/Documents" through UploadTaskManager and then polls the user's upload task
 * table through the content resolver. The first test checks only which rows are queued. The second
 * starts an upload scheduler on Wi-Fi, waits until both tasks reach state 110, and stops the
 * scheduler before it compares the server's drive.
 */
package com.baidu.cloudenterprise.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.TestSession;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.transfer.base.Processor;
import com.baidu.cloudenterprise.transfer.storage.db.upload.UploadTaskContract;
import com.baidu.cloudenterprise.transfer.task.TaskStore;
import com.baidu.cloudenterprise.transfer.task.UploadTaskManager;
import com.baidu.cloudenterprise.transfer.task.process.upload.UploadTaskArgs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import stubdriver.Start;

@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UploadJobsTest {

    private Application app;
    private String user;
    private String stoken;
    private String cid;
    private long uk;

    @Before
    public void setUp() throws Exception {
        // The server is reset before sign-in, so files and reports left by earlier tests do not
        // show up here.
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
    public void enqueuedUploadsLeaveOutEmptyFilesAndFolders() throws Exception {
        File dir = new File(app.getFilesDir(), "pick");
        File file = TransferTestSupport.write(dir, "notes.txt", TransferTestSupport.bytes(100, 1));
        File empty = TransferTestSupport.write(dir, "empty.txt", new byte[0]);
        File folder = new File(dir, "folder");
        folder.mkdirs();

        // Of the three picks, the empty file and the folder are left out, so one row remains and a
        // toast reports that something was skipped.
        enqueue(new UploadFileFilter(3), file, empty, folder);
        TestSession.waitFor(() -> count(null) == 1);
        // The remaining row is notes.txt, waiting in state 100 under its remotePath.
        assertEquals(1, count("state=100 AND remote_url='" + remotePath(file) + "'"));
        assertEquals(app.getString(R.string.upload_file_part_empty_dir_added), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadSendsItsBlocksOrFinishesAtOnceWhenTheServerHasTheContent() throws Exception {
        TransferTestSupport.useWifi(app);
        File dir = new File(app.getFilesDir(), "up");
        // 9 * 1024 * 1024 + 5 is 9,437,189 bytes.
        byte[] bigContent = TransferTestSupport.bytes(9 * 1024 * 1024 + 5, 2);
        byte[] knownContent = TransferTestSupport.bytes(2000, 3);
        File big = TransferTestSupport.write(dir, "big.bin", bigContent);
        File known = TransferTestSupport.write(dir, "known.bin", knownContent);
        // The server already holds known.bin's exact bytes at the same remote path before the
        // upload starts.
        TransferTestSupport.putServerFile(uk, remotePath(known), knownContent);

        // The scheduler runs the tasks enqueued below, and stop(true) ends it before the server is
        // read.
        TaskStore store = TaskStore.createUploadScheduler(app, user, stoken, cid, null);
        store.start();
        enqueue(null, big, known);
        // Both rows in state 110 means both uploads finished.
        TestSession.waitFor(() -> count("state=110") == 2);
        store.stop(true);

        assertArrayEquals(bigContent, TransferTestSupport.serverFile(uk, remotePath(big)));
        // Blocks went up under an upload id; the known content needed none.
        assertNotNull(uploadId(big));
        assertNull(uploadId(known));
    }

    /**
     * Each file becomes a file URI in argument order, and a null filter is passed through
     * unchanged.
     */
    private void enqueue(UploadFileFilter filter, File... files) {
        Uri[] uris = new Uri[files.length];
        for (int i = 0; i < files.length; i++) {
            uris[i] = Uri.fromFile(files[i]);
        }
        new UploadTaskManager(user, stoken, cid).addUploadTasks(Arrays.asList(uris), "/Documents", uk, filter,
                new UploadTaskArgs(user, stoken, cid, new NoPrompt()), null);
    }

    private static String remotePath(File file) {
        return FileUtils.joinPath("/Documents", FileUtils.encodePath(file.getName()));
    }

    /**
     * where is a raw SQL selection with no arguments, and null counts every row in this user's
     * task table.
     */
    private int count(String where) {
        Cursor cursor = app.getContentResolver().query(UploadTaskContract.UploadTasks.getContentUri(user),
                new String[]{"_id"}, where, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * The first row whose remote_url matches is read, so such a row must exist, because the result
     * of moveToFirst is not checked. A SQL NULL upload_id comes back as null, which is what
     * assertNull relies on.
     */
    private String uploadId(File file) {
        Cursor cursor = app.getContentResolver().query(UploadTaskContract.UploadTasks.getContentUri(user),
                new String[]{"upload_id"}, "remote_url=?", new String[]{remotePath(file)}, null);
        try {
            cursor.moveToFirst();
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }

    /** The Wi-Fi-only prompt is not due. */
    static class NoPrompt implements Processor.OnAddTaskListener {
        @Override
        public boolean showsWifiOnlyPrompt() {
            return false;
        }
    }
}
