package com.baidu.cloudenterprise.cloudfile;

import static com.baidu.cloudenterprise.cloudfile.FileScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.baidu.cloudenterprise.MainActivity;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.TestSession;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.cloudfile.api.model.CloudFile;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.Collections;
import java.util.TreeSet;

import stubdriver.Start;

/**
 * The cloud-file tab of the main screen lists the signed-in user's folders from the stub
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

    /** A file gone from the drive since the last visit no longer shows in its folder after the sync. */
    @Test
    public void syncDropsAFileTheDriveNoLongerHas() throws Exception {
        resetServer();
        TestSession.signIn(RuntimeEnvironment.getApplication(), "alice");
        CloudFile gone = new CloudFile();
        gone.id = 987654321L;
        gone.path = "/Photos/old-trip.png";
        gone.filename = "old-trip.png";
        new CloudFileDao(AccountManager.getInstance().getUserName())
                .insertCloudFiles(RuntimeEnvironment.getApplication(), Collections.singletonList(gone));
        MainActivity activity = openMain("alice");
        final CloudFileFragment tab = tab(activity, MainActivity.TAB_CLOUD_FILE);
        waitForRow(tab, "Photos");
        waitUntil(() -> com.baidu.cloudenterprise.cloudfile.storage.prefs.DiffPrefs.isDiffResult());
        tapRow(tab, "Photos");
        waitForRow(tab, "sunrise.png");
        assertEquals(new TreeSet<String>(serverNames("/Photos")), new TreeSet<String>(names(tab)));
    }
}
