package com.baidu.cloudenterprise.cloudfile;

import static com.baidu.cloudenterprise.cloudfile.FileScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.cloudenterprise.MainActivity;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.TestSession;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.cloudfile.api.FileTaskDispatcher;
import com.baidu.cloudenterprise.cloudfile.api.model.ShareUserItemInfo;
import com.baidu.cloudenterprise.sharefile.ShareFileFragment;
import com.baidu.cloudenterprise.teamadmin.TeamMemberListActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import stubdriver.Start;

/**
 * The members of a shared folder. The owner opens the folder's share settings, adds a
 * member with the view permission (the member picker is the team-admin screen; its request,
 * sharefile/adduser, is sent here as it sends it), the member sees the folder in the shared tab
 * without upload, the owner gives the member the upload permission and then removes the member
 * (modifyuser, deluser), and ends a share (deluser with no members).
 */
@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ShareMembersTest {

    private static final long CAROL = 1100000003L;

    @Test
    public void shareWithAViewerThenChangeAndRemoveTheMember() throws Exception {
        resetServer();
        MainActivity activity = openMain("alice");
        CloudFileFragment tab = tab(activity, MainActivity.TAB_CLOUD_FILE);
        waitForRow(tab, "Documents");
        final long fid = tab.getItem(position(tab, "Documents")).getId();

        popupAction(tab, "Documents", activity.getString(R.string.set_share_page_title));
        final ShareDirSettingsActivity settings = Robolectric.buildActivity(ShareDirSettingsActivity.class,
                nextStartedOf(activity, ShareDirSettingsActivity.class)).setup().get();
        // The fetch's answer hides the loading view; the list's own first load shows the sections.
        waitUntil(() -> settings.mEmptyView.getVisibility() == View.GONE
                && findText(settings.getString(R.string.click_to_add_view_members)) != null);
        findText(settings.getString(R.string.click_to_add_view_members)).performClick();
        nextStartedOf(settings, TeamMemberListActivity.class);
        addMember(settings, fid, CAROL, 1);
        waitUntil(() -> findTextOn(settings, "Carol Wang") != null);
        assertEquals(1, members(fid).length());
        assertEquals(1, members(fid).getJSONObject(0).getInt("oper"));

        // The member sees the folder with the view permission: no upload (ShareFileTabTest).
        MainActivity carolMain = openMain("carol");
        carolMain.findViewById(R.id.tab_share_file).performClick();
        idle();
        ShareFileFragment shared = tab(carolMain, MainActivity.TAB_SHARE_FILE);
        waitForRow(shared, "Documents");
        tapRow(shared, "Documents");
        waitForRow(shared, "plan.md");
        assertEquals(1, shared.getFilePermission());

        // Back to the owner: the view group's list, the upload permission, then out.
        openMain("alice");
        final ShareDirSettingsActivity again = Robolectric.buildActivity(ShareDirSettingsActivity.class,
                settings.getIntent()).setup().get();
        waitUntil(() -> findTextOn(again, "Carol Wang") != null);
        ((View) findTextOn(again, "Carol Wang").getParent()).performClick();
        final EditMemberPermissionListActivity list = Robolectric.buildActivity(
                EditMemberPermissionListActivity.class, nextStartedOf(again, EditMemberPermissionListActivity.class))
                .setup().get();
        waitUntil(() -> list.mListAdapter.getGroupCount() == 1);
        memberButton(list).performClick();
        idle();
        tapPopupItem(list.getString(R.string.set_as_upload_permission));
        waitUntil(() -> members(fid).getJSONObject(0).getInt("oper") == 2);

        // Carol is an upload member now (the view list drops her once it has refreshed): she is
        // moved out from the upload list, once its own refresh has answered.
        final EditMemberPermissionListActivity upload = Robolectric.buildActivity(EditMemberPermissionListActivity.class,
                new Intent(list.getIntent()).putExtra("extra_param_oper", 2)).setup().get();
        waitUntil(() -> upload.mListAdapter.getChildrenCount(0) == 1 && !upload.findViewById(R.id.empty_view_loading).isShown());
        memberButton(upload).performClick();
        idle();
        tapPopupItem(upload.getString(R.string.move_out_permission));
        waitUntil(() -> members(fid).length() == 0);
    }

    @Test
    public void theOwnerEndsAShare() throws Exception {
        resetServer();
        MainActivity activity = openMain("alice");
        CloudFileFragment tab = tab(activity, MainActivity.TAB_CLOUD_FILE);
        waitForRow(tab, "Projects");
        long fid = tab.getItem(position(tab, "Projects")).getId();
        assertEquals(2, members(fid).length());
        // The folder's members are stored before its settings screen opens, so the screen's list
        // finds them in its first load (a store written while that list's loader is between its
        // query and its observer goes unheard).
        TestSession.Receiver stored = new TestSession.Receiver();
        FileTaskDispatcher.enqueueCacheUpdate(new ApiParams(activity, stored), fid, 1);
        assertEquals(1, stored.await().code);

        popupAction(tab, "Projects", activity.getString(R.string.set_share_page_title));
        ActivityController<ShareDirSettingsActivity> controller = Robolectric.buildActivity(
                ShareDirSettingsActivity.class, nextStartedOf(activity, ShareDirSettingsActivity.class)).setup();
        final ShareDirSettingsActivity settings = controller.get();
        waitUntil(() -> findTextOn(settings, "Bob Li") != null);
        // Back from another screen (the permission help) the loader hands the same cursor again.
        controller.pause().stop().restart().start().resume();
        idle();
        assertTrue(findTextOn(settings, "Bob Li") != null);
        settings.findViewById(R.id.cancel_share).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        waitUntil(() -> settings.isFinishing());
        assertEquals(0, members(fid).length());
        assertTrue(!serverNames("/").isEmpty());
    }

    /** Adds a user to the folder's share with the role, as the team-admin member picker does. */
    private static void addMember(ShareDirSettingsActivity settings, long fid, long uk, int role) throws Exception {
        ArrayList<ShareUserItemInfo> users = new ArrayList<ShareUserItemInfo>();
        users.add(new ShareUserItemInfo(role, uk, false));
        TestSession.Receiver receiver = new TestSession.Receiver();
        FileTaskDispatcher.enqueueShareUpdate(new ApiParams(settings, receiver), fid,
                AccountManager.getInstance().getUk(), 0, users);
        assertEquals(1, receiver.await().code);
    }

    /** The members the stub server lists for the folder. */
    private static JSONArray members(long fid) throws Exception {
        return serverGet("enterprise/sharefile/getuser?type=1&fid=" + fid).getJSONArray("records");
    }

    /** The "more" button of the first member of the list. */
    private static View memberButton(EditMemberPermissionListActivity list) {
        View row = list.mListAdapter.getChildView(0, 0, true, null, null);
        return row.findViewById(R.id.more_operation);
    }

    /** A TextView with the text in the activity's window, or null. */
    private static TextView findTextOn(android.app.Activity activity, String text) {
        return findTextIn(activity.getWindow().getDecorView(), text);
    }
}
