package com.baidu.cloudenterprise.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import stubdriver.Start;

/**
 * Opening a second cloud file while the first is still loading: the first dialog is cancelled
 * (its preview row removed) and ends, and only then does the second one go on with its own
 * preview, which opens.
 */
@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PreviewCancelTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PreviewTests.resetAndSignIn(app, "alice");
        PreviewTests.installViewer(app);
    }

    @Test
    public void secondFileCancelsTheFirst() throws Exception {
        // No transfer scheduler runs yet, so the first preview stays at 0%.
        ActivityController<OpenFileDialog> first = open("/Documents/plan.md", 80);
        TestSession.waitFor(() -> first.get().mTask != null && rows("/Documents/plan.md") == 1);

        ActivityController<OpenFileDialog> second = open("/Documents/welcome.txt", 95);
        assertTrue(first.get().isFinishing());
        first.destroy();

        // The first row is removed, then the second dialog is told and starts its download.
        TestSession.waitFor(() -> rows("/Documents/plan.md") == 0 && rows("/Documents/welcome.txt") == 1);
        assertFalse(second.get().isFinishing());

        TransferTaskController transfers = new TransferTaskController();
        transfers.init(app, null);
        TestSession.waitFor(() -> second.get().isFinishing());
        second.destroy();
        transfers.destroy();

        // Only the second file is opened (a late second load of its finished row may open it again).
        List<Intent> views = PreviewTests.startedActivities();
        assertFalse("toast: " + ShadowToast.getTextOfLatestToast(), views.isEmpty());
        for (Intent view : views) {
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(new File(StoragePathConfig.getPreviewDirectory() + "/Documents/welcome.txt").getAbsolutePath(),
                    view.getData().getPath());
        }
    }

    private ActivityController<OpenFileDialog> open(String path, long size) {
        new FileOpener().openRemoteFile(app, path, size, PreviewTests.ALICE_UK, "md5");
        List<Intent> started = PreviewTests.startedActivities();
        assertEquals(1, started.size());
        return Robolectric.buildActivity(OpenFileDialog.class, started.get(0)).setup();
    }

    private int rows(String path) {
        Cursor c = app.getContentResolver().query(
                PreviewUris.buildPreviewTasksUri(AccountManager.getInstance().getUserName()),
                new String[]{"_id"}, "remote_url=?", new String[]{path}, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
