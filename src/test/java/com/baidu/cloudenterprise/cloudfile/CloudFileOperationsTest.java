/*
 * Each test signs in and opens the cloud-file tab on the main screen. It performs one file
 * operation through the header buttons, row pop-up menus, edit dialogs or folder picker. It then
 * checks both the tab's rows and the server's listing through the shared screen helpers. The
 * server is reset before every test, so each test starts from the same tree. Rows load
 * asynchronously, so every step that depends on the list waits for a row to appear or disappear
 * first.
 */
package com.baidu.cloudenterprise.cloudfile;

import static com.baidu.cloudenterprise.cloudfile.FileScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.baidu.cloudenterprise.MainActivity;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.TestSession;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.cloudfile.storage.db.FileUris;
import com.baidu.cloudenterprise.widget.EditLoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubdriver.Start;

/**
 * The file operations of the cloud-file tab, each against the stub server: create
 * folder, rename, delete, move and copy.
 */
@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CloudFileOperationsTest {

    /**
     * Set in setUp for each test.
     */
    private MainActivity activity;
    private CloudFileFragment tab;

    @Before
    public void setUp() throws Exception {
        resetServer();
        activity = openMain("alice");
        tab = tab(activity, MainActivity.TAB_CLOUD_FILE);
        // Waiting for Documents ensures the root listing has loaded before any tap.
        waitForRow(tab, "Documents");
    }

    @Test
    public void createFolder() throws Exception {
        tab.mHeaderOperateView.findViewById(R.id.button_create_folder).performClick();
        // The create-folder button shows an edit dialog, and its right button confirms the typed
        // name.
        EditLoadingDialog dialog = (EditLoadingDialog) ShadowDialog.getLatestDialog();
        dialog.getEditText().setText("Reports");
        dialog.getRightBtn().performClick();
        waitForRow(tab, "Reports");
        assertEquals(activity.getString(R.string.create_folder_suc), ShadowToast.getTextOfLatestToast());
        // The dialog is expected to be closed once the new row is listed and the success toast has
        // been shown.
        assertFalse(dialog.isShowing());
        assertTrue(serverNames("/").contains("Reports"));
    }

    @Test
    public void renameAFile() throws Exception {
        tapRow(tab, "Documents");
        waitForRow(tab, "plan.md");
        popupAction(tab, "plan.md", activity.getString(R.string.quick_action_rename));
        EditLoadingDialog dialog = (EditLoadingDialog) ShadowDialog.getLatestDialog();
        // The rename dialog opens already filled with the current name.
        assertEquals("plan.md", dialog.getEditText().getText().toString());
        dialog.getEditText().setText("spring-plan.md");
        dialog.getRightBtn().performClick();
        waitForRow(tab, "spring-plan.md");
        assertFalse(names(tab).contains("plan.md"));
        assertEquals(activity.getString(R.string.rename_success), ShadowToast.getTextOfLatestToast());
        assertTrue(serverNames("/Documents").contains("spring-plan.md"));
        assertFalse(serverNames("/Documents").contains("plan.md"));
    }

    /** A renamed folder keeps the files seen in it, listed under its new name. */
    @Test
    public void renameAFolderKeepsItsFiles() throws Exception {
        tapRow(tab, "Documents");
        waitForRow(tab, "plan.md");
        // Opening Documents first and then backing out puts plan.md in the local store. The folder
        // rename must then carry that cached row to the new path.
        tab.onBackKeyPressed();
        waitForRow(tab, "Documents");
        popupAction(tab, "Documents", activity.getString(R.string.quick_action_rename));
        EditLoadingDialog dialog = (EditLoadingDialog) ShadowDialog.getLatestDialog();
        dialog.getEditText().setText("Papers");
        dialog.getRightBtn().performClick();
        waitForRow(tab, "Papers");
        // Queries the store directly for the row whose server path is /Papers/plan.md. Its
        // parent_path must read /Papers, which shows that the rename rewrote child paths as well.
        Cursor c = activity.getContentResolver().query(FileUris.buildFilesUri(AccountManager.getInstance()
                .getUserName()), new String[]{"parent_path"}, "server_path=?", new String[]{"/Papers/plan.md"}, null);
        try {
            assertTrue("no cached /Papers/plan.md", c.moveToFirst());
            assertEquals("/Papers", c.getString(0));
        } finally {
            c.close();
        }
    }

    @Test
    public void deleteAFile() throws Exception {
        tapRow(tab, "Documents");
        waitForRow(tab, "budget.csv");
        popupAction(tab, "budget.csv", activity.getString(R.string.quick_action_delete));
        // The confirmation dialog: delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        waitForNoRow(tab, "budget.csv");
        assertFalse(serverNames("/Documents").contains("budget.csv"));
        // The sibling plan.md must still be there, so only the chosen file was removed.
        assertTrue(serverNames("/Documents").contains("plan.md"));
    }

    @Test
    public void moveOneFileAndCopyAnother() throws Exception {
        tapRow(tab, "Documents");
        waitForRow(tab, "budget.csv");
        popupAction(tab, "budget.csv", activity.getString(R.string.quick_action_move));
        // pickFolder selects the target in the folder picker, and followProgress goes through the
        // progress screen the move opens. The row leaves the tab only after that.
        pickFolder(activity, "Archives");
        followProgress(activity);
        waitForNoRow(tab, "budget.csv");
        assertEquals(activity.getString(R.string.filemanager_move_sucess), ShadowToast.getTextOfLatestToast());

        // Copy leaves the source row in place, unlike move, so plan.md is still listed in
        // Documents afterwards.
        popupAction(tab, "plan.md", activity.getString(R.string.quick_action_copyto));
        pickFolder(activity, "Archives");
        followProgress(activity);
        assertEquals(activity.getString(R.string.filemanager_copy_sucess), ShadowToast.getTextOfLatestToast());
        assertTrue(names(tab).contains("plan.md"));

        // The server ends with both files in Archives and only plan.md still in Documents.
        assertTrue(serverNames("/Archives").contains("budget.csv"));
        assertTrue(serverNames("/Archives").contains("plan.md"));
        assertFalse(serverNames("/Documents").contains("budget.csv"));
        assertTrue(serverNames("/Documents").contains("plan.md"));
    }
}
