/*
 * Covers the shared-folder tab and the folder screen when the server refuses a listing. The first
 * test browses a shared folder as a member with permission 1, checks which header buttons show,
 * and steps back to the root. The other two open OpenFileActivity directly on an owner's folder
 * through openRefused, which returns once the list-failed toast appears. One uses a folder never
 * shared, where the loading text must be replaced and two back presses finish the screen. The
 * other ends the share after a listing, where the rows listed before must survive. Each test
 * resets the stub server first.
 */
package com.baidu.cloudenterprise.sharefile;

import static com.baidu.cloudenterprise.cloudfile.FileScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.cloudenterprise.MainActivity;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.network.ServerUrls;
import com.baidu.cloudenterprise.cloudfile.BaseFileListFragment;
import com.baidu.cloudenterprise.cloudfile.OpenFileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import stubdriver.Start;

/**
 * The shared-folder tab lists the folders others share with the user (sharefile/getlist)
 * and their contents; what the header offers follows the permission the server reports.
 */
@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ShareFileTabTest {

    @Test
    public void aViewerBrowsesASharedFolderAndCannotUpload() throws Exception {
        resetServer();
        MainActivity activity = openMain("carol");
        activity.findViewById(R.id.tab_share_file).performClick();
        idle();
        final ShareFileFragment tab = tab(activity, MainActivity.TAB_SHARE_FILE);
        waitForRow(tab, "Projects");
        // Upload is already hidden at the shared root, before any folder's permission has been
        // read.
        assertEquals(View.GONE, tab.mHeaderOperateView.findViewById(R.id.button_upload).getVisibility());
        tapRow(tab, "Projects");
        waitForRow(tab, "brief.txt");
        assertTrue(names(tab).contains("Drafts"));
        assertEquals("/Projects", tab.getCurrentPath());
        // The server reports permission 1 for this member. With it, upload and new folder stay
        // hidden while search stays visible.
        assertEquals(1, tab.getFilePermission());
        assertEquals(View.GONE, tab.mHeaderOperateView.findViewById(R.id.button_upload).getVisibility());
        assertEquals(View.GONE, tab.mHeaderOperateView.findViewById(R.id.button_create_folder).getVisibility());
        assertEquals(View.VISIBLE, tab.mHeaderOperateView.findViewById(R.id.button_search).getVisibility());
        // Back from /Projects lists the root again rather than leaving the tab.
        tab.onBackKeyPressed();
        waitForRow(tab, "Projects");
        assertEquals("/", tab.getCurrentPath());
    }

    /** A folder the server does not share with the user (a notice of a removed share): the
     * failure is told and the loading ends; back steps up and then leaves. */
    @Test
    public void aFolderTheServerLacksEndsTheLoading() throws Exception {
        resetServer();
        openMain("carol");
        // The owner uk passed here shares no /Gone folder with this member, so the server refuses
        // the listing.
        OpenFileActivity activity = openRefused("/Gone", 1100000002L);
        TextView empty = (TextView) activity.findViewById(R.id.empty_view_text);
        // The empty view must stop showing the loading text; any other text passes.
        waitUntil(() -> !activity.getString(R.string.loading).equals(empty.getText().toString()));
        // The first back steps up from /Gone and the second leaves, which must leave the activity
        // finishing.
        activity.onBackPressed();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** The owner ends the share after the user listed the folder: the refused listing keeps the
     * rows listed before, also once the list has loaded again. */
    @Test
    public void aRefusedFolderKeepsTheRowsListedBefore() throws Exception {
        resetServer();
        MainActivity main = openMain("carol");
        main.findViewById(R.id.tab_share_file).performClick();
        idle();
        ShareFileFragment tab = tab(main, MainActivity.TAB_SHARE_FILE);
        waitForRow(tab, "Projects");
        tapRow(tab, "Projects");
        waitForRow(tab, "brief.txt");
        // The fs_id of the first root folder is taken as the share to end, which relies on
        // Projects being listed first.
        long fid = serverGet("enterprise/sharefile/getlist?dir=%2F").getJSONArray("list").getJSONObject(0).getLong("fs_id");
        // The owner signs in on the stub server by reflection. The returned string becomes the
        // BDUSS cookie on the owner's deluser request.
        String alice = (String) ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer")
                .getMethod("signIn", String.class, String.class).invoke(null, "alice", "alice123");
        HttpURLConnection end = (HttpURLConnection) new URL(ServerUrls.getPanBaseUrl()
                + "enterprise/sharefile/deluser?fid=" + fid + "&info=%5B%5D").openConnection();
        end.setRequestProperty("Cookie", "BDUSS=" + alice);
        // getResponseCode sends the request, and 200 must come back before the folder is opened
        // again.
        assertEquals(200, end.getResponseCode());
        // Uses the same owner uk and path as the ended share, so this listing is refused.
        OpenFileActivity activity = openRefused("/Projects", 1100000001L);
        BaseFileListFragment files = (BaseFileListFragment) activity.getSupportFragmentManager().getFragments().get(0);
        waitForRow(files, "brief.txt");
        // A 1.5-second wait on the clock follows the first appearance of the rows, giving a later
        // reload time to return before the rows are checked again.
        long settled = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > settled);
        assertTrue(names(files).contains("brief.txt"));
    }

    /** Opens the owner's folder, which the server refuses, until the failure is told. */
    private static OpenFileActivity openRefused(String path, long ownerUk) throws Exception {
        // The activity is opened directly with extra_path and extra_owner_uk, without passing
        // through the tab.
        OpenFileActivity activity = Robolectric.buildActivity(OpenFileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OpenFileActivity.class)
                        .putExtra("extra_path", path).putExtra("extra_owner_uk", ownerUk))
                .setup().get();
        String failed = activity.getString(R.string.get_share_list_failed);
        // Returns only after the failure toast, then idles once more so work posted along with it
        // has run.
        waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        idle();
        return activity;
    }
}
