package com.baidu.cloudenterprise.cloudfile;

import static com.baidu.cloudenterprise.cloudfile.FileScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.baidu.cloudenterprise.MainActivity;
import com.baidu.cloudenterprise.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;

import stubdriver.Start;

/**
 * FILE-J1: the cloud-file tab of the main screen lists the signed-in user's folders from the stub
 * server (file/list, then the sync file/diff), and a pull-down refresh lists the folder again.
 */
@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CloudFileTabTest {

    @Test
    public void tabListsTheDrive() throws Exception {
        resetServer();
        MainActivity activity = openMain("alice");
        final CloudFileFragment tab = tab(activity, MainActivity.TAB_CLOUD_FILE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_cloud_file).getVisibility());
        waitForRow(tab, "Documents");
        assertTrue(names(tab).containsAll(serverNames("/")));
        assertEquals(serverNames("/").size(), names(tab).size());
        // Folders first, shared ones (Projects) before the others.
        assertEquals("Projects", names(tab).get(0));

        // The sync fills the database with the whole drive, so a folder shows at once.
        waitUntil(() -> com.baidu.cloudenterprise.cloudfile.storage.prefs.DiffPrefs.isDiffResult());
        tapRow(tab, "Photos");
        waitForRow(tab, "sunrise.png");
        assertEquals("/Photos", tab.getCurrentPath());
        tab.refreshFiles();
        waitUntil(() -> !tab.mListView.isRefreshing());
        assertEquals(serverNames("/Photos").size(), names(tab).size());
    }
}
