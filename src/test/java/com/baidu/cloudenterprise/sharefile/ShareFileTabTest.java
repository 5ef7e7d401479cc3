package com.baidu.cloudenterprise.sharefile;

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
 * FILE-J2: the shared-folder tab lists the folders others share with the user (sharefile/getlist)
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
        assertEquals(View.GONE, tab.mHeaderOperateView.findViewById(R.id.button_upload).getVisibility());
        tapRow(tab, "Projects");
        waitForRow(tab, "brief.txt");
        assertTrue(names(tab).contains("Drafts"));
        assertEquals("/Projects", tab.getCurrentPath());
        assertEquals(1, tab.getFilePermission());
        assertEquals(View.GONE, tab.mHeaderOperateView.findViewById(R.id.button_upload).getVisibility());
        assertEquals(View.GONE, tab.mHeaderOperateView.findViewById(R.id.button_create_folder).getVisibility());
        assertEquals(View.VISIBLE, tab.mHeaderOperateView.findViewById(R.id.button_search).getVisibility());
        tab.onBackKeyPressed();
        waitForRow(tab, "Projects");
        assertEquals("/", tab.getCurrentPath());
    }
}
