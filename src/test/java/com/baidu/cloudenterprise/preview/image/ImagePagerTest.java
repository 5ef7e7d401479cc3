/*
 * Opens the image pager as a folder list would and checks its paging. open builds preview
 * parameters from the folder's directory URI, the full cloud-file projection, a folders-first name
 * sort, a start position and the image type, hands them to ImagePreviewLauncher, takes the one
 * started intent and builds the pager activity from it, returning once the ViewPager has an
 * adapter and a current item. The test here checks the page count, the start page and the title
 * following setCurrentItem; ImageFooterTest reuses open to reach its footer.
 */
package com.baidu.cloudenterprise.preview.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.TestSession;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileContract;
import com.baidu.cloudenterprise.cloudfile.storage.db.FileUris;
import com.baidu.cloudenterprise.preview.PreviewTests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.List;

import stubdriver.Start;

/**
 * Tapping an image of a cloud folder: the pager opens on it with every image of the folder (not
 * its other files) and the title follows the page shown.
 */
@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ImagePagerTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PreviewTests.resetAndSignIn(app, "alice");
        // The pager reads the local cloud-file table, so the folder's rows have to be synced in
        // first.
        PreviewTests.syncCloudFiles(app);
    }

    @Test
    public void pagesThroughTheFolderImages() throws Exception {
        // With harbour.png, logo.png and sunrise.png in name order, position 1 is logo.png.
        ImagePreviewActivity pager = open("/Photos", 1);
        final ViewPager viewPager = (ViewPager) pager.findViewById(R.id.pager);
        TextView title = (TextView) pager.findViewById(R.id.imagepage_title);
        // Three pages, one per image of /Photos, in the same order as the sort.
        assertEquals(3, viewPager.getAdapter().getCount());
        assertEquals(1, viewPager.getCurrentItem());
        assertEquals("logo.png", title.getText().toString());

        viewPager.setCurrentItem(2);
        // The condition is true at once; the call is there for the work TestSession.waitFor does
        // before checking it, which lets the page change reach the title.
        TestSession.waitFor(() -> true);
        assertEquals("sunrise.png", title.getText().toString());
        viewPager.setCurrentItem(0);
        TestSession.waitFor(() -> true);
        assertEquals("harbour.png", title.getText().toString());
    }

    /** Opens the pager on the images of a folder, sorted by name, at a position. */
    static ImagePreviewActivity open(String folder, int position) throws Exception {
        // A plain activity acts as the list the pager is opened from.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // "isdir DESC, file_name" puts folders first and then sorts by name, the order the
        // position counts in.
        ImagePreviewParams params = new ImagePreviewParams(
                FileUris.buildDirectoryFilesUri(folder, AccountManager.getInstance().getUserName()),
                CloudFileContract.Query.PROJECTION, "isdir DESC, file_name", position, ImagePreviewActivity.FILE_IMAGE);
        new ImagePreviewLauncher().open(list, params);
        // Exactly one start, the pager's; draining it here also leaves later calls seeing only
        // newer starts.
        List<Intent> started = PreviewTests.startedActivities();
        assertEquals(1, started.size());
        final ImagePreviewActivity pager = Robolectric.buildActivity(ImagePreviewActivity.class, started.get(0))
                .setup().get();
        final ViewPager viewPager = (ViewPager) pager.findViewById(R.id.pager);
        // The adapter is set only after the pager has loaded its rows; once it is there,
        // mCurrentBean must hold the image at the start position.
        TestSession.waitFor(() -> viewPager.getAdapter() != null);
        assertNotNull(pager.mCurrentBean);
        return pager;
    }
}
