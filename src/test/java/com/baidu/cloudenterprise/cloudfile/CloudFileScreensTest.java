/*
 * Each test signs in, opens the cloud-file tab and steps into the screens reached from it. These
 * are the duplicates screen after a conflicting move, file details, downloads, search, sort,
 * opening a file and a folder opened by path. Screens started by the tab are built from the intent
 * it started, and list changes are awaited rather than assumed. Download checks read the user's
 * task table through the content resolver. The server is reset before each test, so folder
 * contents and file ages are the same on every run.
 */
package com.baidu.cloudenterprise.cloudfile;

import static com.baidu.cloudenterprise.cloudfile.FileScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import com.baidu.cloudenterprise.MainActivity;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.cloudfile.storage.prefs.SortRulePrefs;
import com.baidu.cloudenterprise.preview.OpenFileDialog;
import com.baidu.cloudenterprise.transfer.storage.db.download.DownloadContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubdriver.Start;

/**
 * The screens the cloud-file tab opens, each against the stub server: the duplicates
 * screen, details, download, search, sort, open.
 */
@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CloudFileScreensTest {

    private MainActivity activity;
    private CloudFileFragment tab;

    @Before
    public void setUp() throws Exception {
        resetServer();
        activity = openMain("alice");
        tab = tab(activity, MainActivity.TAB_CLOUD_FILE);
        // The root listing must have loaded before any row is tapped.
        waitForRow(tab, "Documents");
    }

    @Test
    public void moveOntoAnExistingNameShowsTheDuplicatesScreen() throws Exception {
        tapRow(tab, "Documents");
        waitForRow(tab, "budget.csv");
        // Copying budget.csv into Archives first means the move that follows finds that name
        // already taken there.
        popupAction(tab, "budget.csv", activity.getString(R.string.quick_action_copyto));
        pickFolder(activity, "Archives");
        followProgress(activity);

        popupAction(tab, "budget.csv", activity.getString(R.string.quick_action_move));
        pickFolder(activity, "Archives");
        // With a conflict, the progress screen starts the duplicates screen. The test builds that
        // screen from the intent the progress screen started.
        FileManagerProgressActivity progress = followProgress(activity);
        FileManagerDupFilesActivity duplicates = Robolectric.buildActivity(FileManagerDupFilesActivity.class,
                nextStartedOf(progress, FileManagerDupFilesActivity.class)).setup().get();
        // The overwrite option's text appears once the conflict list is shown, so the dialog is
        // read only after that.
        waitUntil(() -> findText(activity.getString(R.string.filemanager_dup_overwrite)) != null);
        assertEquals("budget.csv", findText("budget.csv").getText().toString());
        // Replace the file in the target folder.
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_button_ok).performClick();
        // Idling runs the posted work of the OK click, after which the duplicates screen has
        // started its own progress screen for followProgress.
        idle();
        followProgress(duplicates);
        waitForNoRow(tab, "budget.csv");
        // After overwriting, the file is gone from Documents and present in Archives.
        assertFalse(serverNames("/Documents").contains("budget.csv"));
        assertTrue(serverNames("/Archives").contains("budget.csv"));
    }

    @Test
    public void detailsOfAFile() throws Exception {
        tapRow(tab, "Documents");
        waitForRow(tab, "plan.md");
        popupAction(tab, "plan.md", activity.getString(R.string.quick_action_detail));
        // The details screen is built from the intent the tab started. Its name field fills
        // asynchronously, so the test waits until it reads plan.md before checking the owner and
        // size.
        final FileDetailInfoActivity details = Robolectric.buildActivity(FileDetailInfoActivity.class,
                nextStartedOf(activity, FileDetailInfoActivity.class)).setup().get();
        final TextView name = (TextView) details.findViewById(R.id.file_name);
        waitUntil(() -> "plan.md".equals(name.getText().toString()));
        assertEquals("Alice Chen", ((TextView) details.findViewById(R.id.file_owner)).getText().toString());
        assertFalse(((TextView) details.findViewById(R.id.filesize)).getText().toString().isEmpty());
    }

    @Test
    public void downloadAFileAndAFolder() throws Exception {
        // Both download tests put the device on Wi-Fi before starting any download.
        joinWifi();
        // The folder is expanded from the synced database, so the first sync must be done.
        waitUntil(() -> com.baidu.cloudenterprise.cloudfile.storage.prefs.DiffPrefs.isDiffResult());
        // Downloading the folder must add tasks for its files. The wait below requires sunrise.png
        // and logo.png from Photos to be among the task paths, along with plan.md.
        popupAction(tab, "Photos", activity.getString(R.string.unzip_file_footer_download));
        tapRow(tab, "Documents");
        waitForRow(tab, "plan.md");
        popupAction(tab, "plan.md", activity.getString(R.string.unzip_file_footer_download));
        waitUntil(() -> downloads().containsAll(java.util.Arrays.asList(
                "/Documents/plan.md", "/Photos/sunrise.png", "/Photos/logo.png")));
    }

    @Test
    public void aDownloadInEditModeLeavesNoRowCheckedForTheNextFolder() throws Exception {
        joinWifi();
        tapRow(tab, "Documents");
        waitForRow(tab, "welcome.txt");
        // The long press enters edit mode with budget.csv checked, and the two taps check plan.md
        // and welcome.txt. The download button then queues the checked rows.
        longPressRow(tab, "budget.csv");
        tapRow(tab, "plan.md");
        tapRow(tab, "welcome.txt");
        tab.mDownloadButton.performClick();
        waitUntil(() -> downloads().contains("/Documents/welcome.txt"));
        // After going back and into Photos, only logo.png is long-pressed. If harbour.png and
        // sunrise.png are missing from the tasks, none of the earlier checks carried over to the
        // new folder.
        tab.onBackKeyPressed();
        waitForRow(tab, "Photos");
        tapRow(tab, "Photos");
        waitForRow(tab, "logo.png");
        longPressRow(tab, "logo.png");
        tab.mDownloadButton.performClick();
        waitUntil(() -> downloads().contains("/Photos/logo.png"));
        assertFalse(downloads().contains("/Photos/harbour.png"));
        assertFalse(downloads().contains("/Photos/sunrise.png"));
    }

    @Test
    public void searchByNameAndByCategory() throws Exception {
        tab.mHeaderOperateView.findViewById(R.id.button_search).performClick();
        Intent intent = nextStartedOf(activity, SearchActivity.class);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        final SearchCloudFileFragment fragment = (SearchCloudFileFragment) search.getSupportFragmentManager()
                .findFragmentById(R.id.fragment);
        fragment.mSearchBox.setText("plan");
        search.findViewById(R.id.search_button).performClick();
        waitForRow(fragment, "plan.md");

        // Images only: "n" is in both pictures' names (the "png"), and in plan.md and intro.mp4.
        fragment.mSearchBox.setText("n");
        // The category button opens a menu. After idling, its picture entry is tapped, which
        // searches "n" again limited to images.
        search.findViewById(R.id.search_category).performClick();
        idle();
        findText(activity.getString(R.string.type_pic)).performClick();
        waitForRow(fragment, "logo.png");
        assertTrue(names(fragment).contains("sunrise.png"));
        // plan.md and intro.mp4 also contain "n", so their absence shows the category filter was
        // applied and not just the name match.
        assertFalse(names(fragment).contains("plan.md"));
        assertFalse(names(fragment).contains("intro.mp4"));
    }

    @Test
    public void sortByNameAndByTime() throws Exception {
        tapRow(tab, "Documents");
        waitForRow(tab, "plan.md");
        tab.mHeaderOperateView.findViewById(R.id.button_sort).performClick();
        idle();
        findText(activity.getString(R.string.sort_by_name)).performClick();
        // Name order is alphabetical here, and it stores rule index 0.
        waitUntil(() -> names(tab).equals(java.util.Arrays.asList("budget.csv", "plan.md", "welcome.txt")));
        assertEquals(0, new SortRulePrefs().getSortRuleIndex());

        tab.mHeaderOperateView.findViewById(R.id.button_sort).performClick();
        idle();
        findText(activity.getString(R.string.sort_by_time)).performClick();
        // Newest first: budget.csv 7 days old, plan.md 14, welcome.txt 120.
        waitUntil(() -> names(tab).equals(java.util.Arrays.asList("budget.csv", "plan.md", "welcome.txt")));
        // Renaming plan.md to a-plan.md would put it first in name order. It stays second between
        // budget.csv and welcome.txt, which shows the list still follows time order.
        popupAction(tab, "plan.md", activity.getString(R.string.quick_action_rename));
        ((com.baidu.cloudenterprise.widget.EditLoadingDialog) ShadowDialog.getLatestDialog()).getEditText()
                .setText("a-plan.md");
        ((com.baidu.cloudenterprise.widget.EditLoadingDialog) ShadowDialog.getLatestDialog()).getRightBtn()
                .performClick();
        waitForRow(tab, "a-plan.md");
        assertEquals(java.util.Arrays.asList("budget.csv", "a-plan.md", "welcome.txt"), names(tab));
        // The time rule is stored as index 1.
        assertEquals(1, new SortRulePrefs().getSortRuleIndex());
    }

    @Test
    public void openAFolderAndAFile() throws Exception {
        tapRow(tab, "Documents");
        waitForRow(tab, "welcome.txt");
        assertEquals("/Documents", tab.getCurrentPath());
        // A phone with a text viewer: the file goes to the opening screen.
        Intent view = new Intent(Intent.ACTION_VIEW);
        // Registers a viewer for a view intent on this file path with text/plain, so the tap on
        // welcome.txt finds an app that can open it.
        view.setDataAndType(Uri.parse("file:////Documents/welcome.txt"), "text/plain");
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "com.example.viewer";
        viewer.activityInfo.name = "com.example.viewer.TextActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, viewer);
        tapRow(tab, "welcome.txt");
        // The tap starts the opening screen, and that screen carries the file's remote path as an
        // extra.
        assertEquals("/Documents/welcome.txt", nextStartedOf(activity, OpenFileDialog.class)
                .getStringExtra(OpenFileDialog.EXTRA_KEY_REMOTE_PATH));
        tab.onBackKeyPressed();
        waitForRow(tab, "Photos");
        // Back from Documents returns the tab to the root path.
        assertEquals("/", tab.getCurrentPath());
    }

    @Test
    public void backFromAFolderOpenedByPathGoesToItsParent() throws Exception {
        // The open-file screen is started directly at /Projects/Drafts. Back must then list its
        // parent, /Projects, where mockup.png is.
        OpenFileActivity open = Robolectric.buildActivity(OpenFileActivity.class,
                new Intent(activity, OpenFileActivity.class).putExtra("extra_path", "/Projects/Drafts"))
                .setup().get();
        // The file-list fragment is added asynchronously, so the test waits until one exists
        // before taking the first.
        waitUntil(() -> !open.getSupportFragmentManager().getFragments().isEmpty());
        BaseFileListFragment files = (BaseFileListFragment) open.getSupportFragmentManager().getFragments().get(0);
        open.onBackPressed();
        waitForRow(files, "mockup.png");
        assertEquals("/Projects", files.getCurrentPath());
    }

    /** The remote paths of the signed-in user's download tasks. */
    private List<String> downloads() {
        List<String> paths = new ArrayList<String>();
        Cursor cursor = activity.getContentResolver().query(
                DownloadContract.DownloadTasks.getTasksUri(AccountManager.getInstance().getUserName()), null, null, null, null);
        // A null cursor leaves the list empty. The column index is looked up once by name and read
        // for every row.
        if (cursor != null) {
            int column = cursor.getColumnIndex("remote_url");
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(column));
            }
            cursor.close();
        }
        return paths;
    }
}
