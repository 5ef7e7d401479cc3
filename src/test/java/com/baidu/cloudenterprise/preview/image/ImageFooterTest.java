/*
 * Drives the image pager's footer against a freshly reset stub server with alice signed in and the
 * cloud-file table synced. One test opens the pager on the first image of /Photos and uses
 * download, share and delete in that order, checking each effect before the next: a download-task
 * row for the file, a single started share-link screen carrying one file id, and, once the
 * confirmation is accepted, one page fewer with the title on the next image. A final resync checks
 * the server lost the file, and downloadRows counts download rows by remote path.
 */
package com.baidu.cloudenterprise.preview.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.TestSession;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.preview.PreviewTests;
import com.baidu.cloudenterprise.transfer.storage.db.download.DownloadContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubdriver.Start;

/**
 * The pager's footer on a cloud image: download adds a download task, share opens the share-link
 * screen with the file, delete asks, deletes the file on the server and drops its page.
 */
@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ImageFooterTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PreviewTests.resetAndSignIn(app, "alice");
        // Synced after the sign-in so that the folder query behind the pager finds the rows of
        // /Photos.
        PreviewTests.syncCloudFiles(app);
    }

    @Test
    public void downloadsSharesAndDeletes() throws Exception {
        // Position 0 under the name sort is harbour.png, the first of the folder's three images.
        ImagePreviewActivity pager = ImagePagerTest.open("/Photos", 0);
        final ViewPager viewPager = (ViewPager) pager.findViewById(R.id.pager);
        TextView title = (TextView) pager.findViewById(R.id.imagepage_title);
        assertEquals("harbour.png", title.getText().toString());

        pager.findViewById(R.id.image_footer_download).performClick();
        // The download task is written after the click returns, so this polls; it waits for
        // exactly one row for the path.
        TestSession.waitFor(() -> downloadRows("/Photos/harbour.png") == 1);

        pager.findViewById(R.id.image_footer_share).performClick();
        // startedActivities drains the queue, and open already took the pager's own start, so only
        // the share screen is left here.
        List<Intent> started = PreviewTests.startedActivities();
        assertEquals(1, started.size());
        assertEquals("com.baidu.cloudenterprise.cloudfile.ShareLinkActivity",
                started.get(0).getComponent().getClassName());
        // One id in fidlist: only the file of the page shown is shared.
        assertEquals(1, ((List<?>) started.get(0).getSerializableExtra("fidlist")).size());

        pager.findViewById(R.id.image_footer_delete).performClick();
        // The latest dialog is the confirmation the delete click opened; OK accepts it.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_button_ok).performClick();
        // Three pages become two; logo.png then holds position 0, which the title now shows.
        TestSession.waitFor(() -> viewPager.getAdapter().getCount() == 2);
        assertEquals("logo.png", title.getText().toString());

        // Resynced so that the paths below come from the server's state, not just from what the
        // pager dropped.
        PreviewTests.syncCloudFiles(app);
        List<String> photos = PreviewTests.cloudPaths(app, "parent_path=?", "/Photos");
        assertFalse(photos.contains("/Photos/harbour.png"));
        assertTrue(photos.contains("/Photos/logo.png"));
    }

    /**
     * Counts the signed-in user's download tasks whose remote_url equals the path; the cursor is
     * closed in finally even if counting fails.
     */
    private int downloadRows(String path) {
        Cursor c = app.getContentResolver().query(
                DownloadContract.DownloadTasks.getTasksUri(AccountManager.getInstance().getUserName()),
                new String[]{"_id"}, "remote_url=?", new String[]{path}, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
