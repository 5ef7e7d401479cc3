/*
 * Drives FileOpener.openRemoteFile, which starts only OpenFileDialog; the test builds that dialog
 * from the started intent, waits until it finishes, and returns the viewer intent it left behind.
 * setUp resets and signs in, installs the viewer and starts a TransferTaskController by hand,
 * because the dialog's preview download only moves while its schedulers run. The second open of
 * the same path must find the finished preview, which shows as the preview table still holding one
 * row for the path.
 */
package com.baidu.cloudenterprise.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.baidu.cloudenterprise.TestSession;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.storge.config.StoragePathConfig;
import com.baidu.cloudenterprise.transfer.TransferTaskController;
import com.baidu.cloudenterprise.transfer.storage.db.preview.PreviewUris;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import stubdriver.Start;

/**
 * Opening a cloud text file: the open-file dialog downloads it as a preview through the transfer
 * engine, shows the progress and hands the local copy to a viewer with ACTION_VIEW; opening it
 * again reuses the finished preview.
 */
@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OpenRemoteFileTest {

    /**
     * Also the row's remote_url in the preview table and the tail of the local copy's path under
     * the preview folder.
     */
    private static final String PATH = "/Documents/welcome.txt";
    /**
     * Its length is passed as the file size, and the downloaded copy must equal it byte for byte.
     */
    private static final String TEXT = "Welcome to the Maple Design Studio drive.\n"
            + "Shared work goes in /Projects; ask Alice for access.\n";

    private Application app;
    /**
     * Lives for one test and is destroyed at the end of it.
     */
    private TransferTaskController transfers;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PreviewTests.resetAndSignIn(app, "alice");
        PreviewTests.installViewer(app);
        // The schedulers CloudService starts on sign-in.
        transfers = new TransferTaskController();
        transfers.init(app, null);
    }

    @Test
    public void downloadsThePreviewAndOpensIt() throws Exception {
        Intent view = open();
        // The preview keeps the cloud path: the preview folder plus "/Documents/welcome.txt".
        File local = new File(StoragePathConfig.getPreviewDirectory() + PATH);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(local.getAbsolutePath(), view.getData().getPath());
        assertEquals("text/plain", view.getType());
        assertEquals(TEXT, new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
        // One row for the path after the first open; the same count after the second shows no new
        // download was queued.
        assertEquals(1, previewRows());

        // The finished preview is opened again without a second download.
        Intent again = open();
        assertEquals(local.getAbsolutePath(), again.getData().getPath());
        assertEquals(1, previewRows());
        transfers.destroy();
    }

    /** Opens the file from the cloud list's entry point and returns the viewer intent. */
    private Intent open() throws Exception {
        // TEXT is plain ASCII, so its char count, used as the size, equals its byte count.
        new FileOpener().openRemoteFile(app, PATH, TEXT.length(), PreviewTests.ALICE_UK, "md5-welcome");
        List<Intent> started = PreviewTests.startedActivities();
        // Only the dialog has started so far; the viewer comes after it runs.
        assertEquals(1, started.size());
        assertEquals(OpenFileDialog.class.getName(), started.get(0).getComponent().getClassName());

        ActivityController<OpenFileDialog> controller = Robolectric.buildActivity(OpenFileDialog.class,
                started.get(0)).setup();
        final OpenFileDialog dialog = controller.get();
        // The dialog's progress text, read straight from its field.
        TextView progress = dialog.mContentText;
        assertTrue(progress.getText().toString().startsWith("Opening the file"));
        // The dialog finishes itself once it has handed the file to the viewer; destroy then ends
        // its lifecycle before the next open builds another.
        TestSession.waitFor(() -> dialog.isFinishing());
        controller.destroy();

        // Only intents started since the dialog's own was taken, which is the viewer's.
        List<Intent> views = PreviewTests.startedActivities();
        assertEquals(1, views.size());
        assertNotNull(views.get(0).getData());
        return views.get(0);
    }

    /**
     * Counts the preview rows of the signed-in user whose remote_url is PATH, asserting that each
     * one has state 110.
     */
    private int previewRows() {
        Cursor c = app.getContentResolver().query(
                PreviewUris.buildPreviewTasksUri(AccountManager.getInstance().getUserName()),
                new String[]{"state"}, "remote_url=?", new String[]{PATH}, null);
        // The finally closes the cursor even when the state check throws.
        try {
            int n = 0;
            while (c.moveToNext()) {
                assertEquals(110, c.getInt(0));
                n++;
            }
            return n;
        } finally {
            c.close();
        }
    }
}
