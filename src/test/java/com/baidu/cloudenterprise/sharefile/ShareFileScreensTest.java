/*
 * Exercises the shared-folder screens against the stub server, using the FileScreens helpers to
 * open the main screen, wait on rows and popups, and read the server. One test opens search from
 * the shared tab and expects a single match. One collects a shared root folder, checks is_collect
 * on the server, reopens the row's popup until uncollect is offered, and undoes the collect. One
 * copies a file from a private folder into a shared folder chosen on the picker's second page and
 * confirms the shared-target dialog. Each test starts from a reset server, and the two private
 * helpers read folder listings straight from the server to check results.
 */
package com.baidu.cloudenterprise.sharefile;

import static com.baidu.cloudenterprise.cloudfile.FileScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;

import com.baidu.cloudenterprise.MainActivity;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.cloudfile.CloudFileFragment;
import com.baidu.cloudenterprise.cloudfile.PickFilePathActivity;
import com.baidu.cloudenterprise.cloudfile.SearchActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubdriver.Start;

/**
 * The shared-folder jobs against the stub server: search in the shared folders,
 * collect and uncollect, a copy into a shared folder picked on the picker's shared tab.
 */
@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ShareFileScreensTest {

    /**
     * The owner uk of the shared folders. sharedNames passes it so the listing is of that owner's
     * shared tree.
     */
    private static final long ALICE = 1100000001L;

    @Before
    public void setUp() throws Exception {
        resetServer();
    }

    @Test
    public void searchTheSharedFolders() throws Exception {
        // Each test signs in as a member who is expected to see the Projects share, which holds
        // brief.txt.
        MainActivity activity = openMain("carol");
        activity.findViewById(R.id.tab_share_file).performClick();
        idle();
        ShareFileFragment tab = tab(activity, MainActivity.TAB_SHARE_FILE);
        waitForRow(tab, "Projects");
        tab.mHeaderOperateView.findViewById(R.id.button_search).performClick();
        // The search screen is built from the intent the search button started, so it gets the
        // extras the app put there.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                nextStartedOf(activity, SearchActivity.class)).setup().get();
        SearchShareFileFragment fragment = (SearchShareFileFragment) search.getSupportFragmentManager()
                .findFragmentById(R.id.fragment);
        ((android.widget.TextView) search.findViewById(R.id.search_text)).setText("brief");
        search.findViewById(R.id.search_button).performClick();
        waitForRow(fragment, "brief.txt");
        // Exactly one row may match the query.
        assertEquals(1, names(fragment).size());
    }

    @Test
    public void collectAndUncollectASharedFolder() throws Exception {
        MainActivity activity = openMain("bob");
        activity.findViewById(R.id.tab_share_file).performClick();
        idle();
        ShareFileFragment tab = tab(activity, MainActivity.TAB_SHARE_FILE);
        waitForRow(tab, "Projects");
        // The collect action is picked from the row's popup by its label, so labels come from
        // string resources and follow the app's own text.
        popupAction(tab, "Projects", activity.getString(R.string.quick_action_addcollect));
        waitUntil(() -> activity.getString(R.string.add_collect_success).equals(ShadowToast.getTextOfLatestToast()));
        // The server's listing is read directly: is_collect is 1 after the collect and 0 after the
        // uncollect below.
        assertEquals(1, rootEntry("Projects").getInt("is_collect"));
        // The root list is listed again after the collect, so the popup now offers uncollect.
        waitUntil(() -> {
            if (tab.mSingleChoicePopupMenu != null) {
                tab.mSingleChoicePopupMenu.closePopupWindowWithoutAnimation();
            }
            return openPopup(tab, "Projects").contains(activity.getString(R.string.quick_action_delcollect));
        });
        tapPopupItem(activity.getString(R.string.quick_action_delcollect));
        waitUntil(() -> activity.getString(R.string.del_collect_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rootEntry("Projects").getInt("is_collect"));
    }

    @Test
    public void copyIntoASharedFolderPickedOnTheSharedTab() throws Exception {
        MainActivity activity = openMain("bob");
        CloudFileFragment tab = tab(activity, MainActivity.TAB_CLOUD_FILE);
        waitForRow(tab, "Notes");
        tapRow(tab, "Notes");
        waitForRow(tab, "todo.txt");
        popupAction(tab, "todo.txt", activity.getString(R.string.quick_action_copyto));

        // Copy to starts the picker for a result. The request holds the intent used both to build
        // the picker and to answer it.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        PickFilePathActivity picker = Robolectric.buildActivity(PickFilePathActivity.class, request.intent)
                .setup().get();
        ((ViewPager) picker.findViewById(R.id.fragment_container)).setCurrentItem(1);
        idle();
        PickShareFilePathFragment page = (PickShareFilePathFragment) picker.getSupportFragmentManager()
                .getFragments().get(1);
        waitForRow(page, "Projects");
        tapRow(page, "Projects");
        // The picker must have entered /Projects before select is pressed, so the copy targets
        // that folder.
        waitUntil(() -> "/Projects".equals(page.getCurrentPath()));
        picker.findViewById(R.id.button_select).performClick();
        idle();
        // The target is a shared folder: its members will see the copy.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        idle();
        // The picker's result is handed back to the main activity by hand, because the two
        // activities are built separately.
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        followProgress(activity);
        assertTrue(sharedNames("/Projects").contains("todo.txt"));
        // The source folder still holds the file, so the operation was a copy and not a move.
        assertTrue(serverNames("/Notes").contains("todo.txt"));
    }

    /** A folder of the shared root as the stub server lists it for the signed-in user. */
    private static JSONObject rootEntry(String name) throws Exception {
        // dir=%2F requests the shared root.
        JSONArray list = serverGet("enterprise/sharefile/getlist?dir=%2F").getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            if (name.equals(list.getJSONObject(i).getString("server_filename"))) {
                return list.getJSONObject(i);
            }
        }
        // A missing folder fails the test with its name instead of returning null.
        throw new AssertionError(name + " is not shared with the user");
    }

    /** The names in alice's shared folder as the signed-in member sees them. */
    private static List<String> sharedNames(String dir) throws Exception {
        // The dir is URL-encoded as UTF-8, so "/Projects" is sent as %2FProjects.
        JSONArray list = serverGet("enterprise/sharefile/getlist?owner_uk=" + ALICE + "&dir="
                + java.net.URLEncoder.encode(dir, "UTF-8")).getJSONArray("list");
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.length(); i++) {
            names.add(list.getJSONObject(i).getString("server_filename"));
        }
        return names;
    }
}
