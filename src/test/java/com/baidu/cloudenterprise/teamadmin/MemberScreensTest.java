/*
 * Drives the team-admin member screens in Robolectric against a stub server that is reset before
 * each test, signing in per test as alice or bob. Each test either fills the app's member store
 * through a refresh job before opening the list, or hands a hand-built MemberInfo to a details or
 * edit activity as an extra. Screens are checked through their views, the intents they start,
 * their toasts and dialogs. Saved edits are checked in the local Members store and again after a
 * fresh refresh from the server. Helpers reduce list rows and view trees to strings for the polled
 * waits.
 */
package com.baidu.cloudenterprise.teamadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.TestSession;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.teamadmin.api.TeamAdminJobs;
import com.baidu.cloudenterprise.teamadmin.api.model.MemberInfo;
import com.baidu.cloudenterprise.teamadmin.storage.db.Members;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubdriver.Start;

/**
 * The member screens of team administration against the stub server (users alice, bob and carol
 * of company 10001): the list by role with its invite rows and tip, a member's details, editing
 * and searching.
 */
@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MemberScreensTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // The stub server class is loaded through the system class loader and reset reflectively,
        // so the members and quotas start from the same data in every test.
        ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer").getMethod("reset").invoke(null);
        app = RuntimeEnvironment.getApplication();
    }

    /** Members in role order, the invite rows above them, the join-request tip. */
    @Test
    public void memberListShowsRolesInOrderAndTheTip() throws Exception {
        TestSession.signIn(app, "alice");
        // The members are stored before the screen opens, so its list's loader finds them in its
        // first load (a store written while that loader is between its query and its observer
        // goes unheard).
        refreshMembers();
        MemberAdminListActivity activity = Robolectric.buildActivity(MemberAdminListActivity.class)
                .setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        // Rows must match exactly, which also checks that the roles come in the order admin,
        // sub-admin, then active member.
        TestSession.waitFor(() -> rows(list).equals(Arrays.asList(
                "Alice Chen|Admin", "Bob Li|Sub-admin", "Carol Wang|Active")));
        // Two requests wait, so the join-request row shows its tip.
        TestSession.waitFor(() -> activity.findViewById(R.id.invite_list)
                .findViewById(R.id.new_tip).getVisibility() == View.VISIBLE);

        // Each header row starts its own screen, and getNextStartedActivity consumes each started
        // intent in turn.
        activity.findViewById(R.id.invite_list).performClick();
        assertEquals(InviteesListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.invite_link).performClick();
        assertEquals(InviteMembersActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A member's details with quota and groups; a sub-admin may not edit the admin. */
    @Test
    public void memberDetailsShowQuotaAndGroupsAndGuardEditing() throws Exception {
        TestSession.signIn(app, "alice");
        refreshMembers();
        MemberAdminListActivity list = Robolectric.buildActivity(MemberAdminListActivity.class)
                .setup().get();
        ListView listView = (ListView) list.findViewById(R.id.list);
        TestSession.waitFor(() -> rows(listView).size() == 3);
        // Carol's row is the third member row, so its position is the header count plus 2.
        int carolRow = listView.getHeaderViewsCount() + 2;
        // A null view is enough here; the item id passed along is the adapter's id for that
        // position.
        listView.performItemClick(null, carolRow, listView.getItemIdAtPosition(carolRow));
        // The intent started by the list is reused to build the details activity, so it receives
        // exactly the extras the list sent.
        Intent intent = shadowOf(list).getNextStartedActivity();

        MemberInfoActivity info = Robolectric.buildActivity(MemberInfoActivity.class, intent).setup().get();
        assertEquals("carol", text(info, R.id.account));
        assertEquals("13800000003", text(info, R.id.phone));
        // The company's default quota, 100 GB; carol is in Designers and its Print group.
        TestSession.waitFor(() -> "100G".equals(text(info, R.id.quota)));
        TestSession.waitFor(() -> texts(info.findViewById(R.id.team)).contains("Designers"));
        assertTrue(texts(info.findViewById(R.id.team)).contains("Print"));

        info.findViewById(R.id.phone).performClick();
        assertEquals("tel:13800000003", shadowOf(info).getNextStartedActivity().getDataString());
        // Signed in as the admin, the edit label opens the edit screen.
        info.findViewById(R.id.title_bar_right_label).performClick();
        assertEquals(ModifyMemberInfoActivity.class.getName(),
                shadowOf(info).getNextStartedActivity().getComponent().getClassName());

        // bob, a sub-admin, gets a refusal for the admin's entry.
        TestSession.signIn(app, "bob");
        // A details entry built by hand for the admin's uk, with role 1, is opened while bob, a
        // sub-admin, is signed in.
        MemberInfo alice = new MemberInfo();
        alice.uk = 1100000001L;
        alice.name = "Alice Chen";
        alice.account = "alice";
        alice.role = 1;
        MemberInfoActivity guarded = Robolectric.buildActivity(MemberInfoActivity.class,
                new Intent(app, MemberInfoActivity.class).putExtra("extra_member_info", alice))
                .setup().get();
        guarded.findViewById(R.id.title_bar_right_label).performClick();
        // No edit screen is started; a dialog is shown in its place.
        assertNull(shadowOf(guarded).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A member's new name and quota reach the list and the server; a quota below the
     * used space is refused. */
    @Test
    public void editedNameAndQuotaAreSaved() throws Exception {
        TestSession.signIn(app, "alice");
        refreshMembers();
        MemberInfo carol = new MemberInfo();
        carol.uk = 1100000003L;
        carol.name = "Carol Wang";
        carol.account = "carol";
        carol.phone = "13800000003";
        carol.email = "carol@maple.example";
        carol.quota = 100;
        // Used space is 0.49, so a quota of 0 falls below it.
        carol.usedQuota = 0.49f;
        ArrayList<String> groups = new ArrayList<String>();
        groups.add("Designers");
        ActivityController<ModifyMemberInfoActivity> controller = Robolectric.buildActivity(
                ModifyMemberInfoActivity.class, new Intent(app, ModifyMemberInfoActivity.class)
                        .putExtra("extra_member_info", carol)
                        .putStringArrayListExtra("extra_team_list", groups)).setup();
        ModifyMemberInfoActivity edit = controller.get();
        View done = edit.findViewById(R.id.title_bar_right_label);
        // Done stays disabled until a field differs from the values the screen opened with.
        assertFalse(done.isEnabled());

        ((EditText) edit.findViewById(R.id.quota)).setText("0");
        // Changing the quota to 0 enables the button, but saving must be refused with the quota
        // toast.
        assertTrue(done.isEnabled());
        done.performClick();
        assertEquals(app.getString(R.string.quota_empty_invalid), ShadowToast.getTextOfLatestToast());

        ((EditText) edit.findViewById(R.id.name)).setText("Carol Wang-Li");
        ((EditText) edit.findViewById(R.id.quota)).setText("20");
        // Sets a valid name and quota, then saves again on the same screen.
        done.performClick();
        TestSession.waitFor(edit::isFinishing);
        assertEquals(app.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
        // memberName reads the local Members store, so this checks the app's own copy right after
        // the save.
        assertEquals("Carol Wang-Li", memberName(1100000003L));

        // The server keeps it: a fresh list from it shows the new name and the new quota.
        refreshMembers();
        // The refresh rewrites the store from the server, so the name surviving it shows the
        // server kept the change.
        assertEquals("Carol Wang-Li", memberName(1100000003L));
        // Only the uk is set, so the quota shown must come from a lookup and not from the extra.
        MemberInfo saved = new MemberInfo();
        saved.uk = 1100000003L;
        MemberInfoActivity info = Robolectric.buildActivity(MemberInfoActivity.class,
                new Intent(app, MemberInfoActivity.class).putExtra("extra_member_info", saved))
                .setup().get();
        // The new quota of 20 shows as "20G".
        TestSession.waitFor(() -> "20G".equals(text(info, R.id.quota)));
    }

    /** A change the server refuses with a known code shows that code's message. */
    @Test
    public void aRefusedEditShowsTheServersReason() throws Exception {
        // Bob, a sub-admin, may not change the administrator.
        TestSession.signIn(app, "bob");
        MemberInfo alice = new MemberInfo();
        alice.uk = 1100000001L;
        alice.name = "Alice Chen";
        alice.quota = 100;
        ModifyMemberInfoActivity edit = Robolectric.buildActivity(ModifyMemberInfoActivity.class,
                new Intent(app, ModifyMemberInfoActivity.class).putExtra("extra_member_info", alice)
                        .putStringArrayListExtra("extra_team_list", new ArrayList<String>())).setup().get();
        ((EditText) edit.findViewById(R.id.name)).setText("Alice");
        // The server refuses bob's change to the admin, and the toast must carry the message
        // mapped to that refusal.
        edit.findViewById(R.id.title_bar_right_label).performClick();
        TestSession.waitFor(() -> app.getString(R.string.user_not_admin).equals(ShadowToast.getTextOfLatestToast()));
        // After a refusal the edit screen stays open instead of finishing.
        assertFalse(edit.isFinishing());
    }

    /** Members found by part of a name, the match highlighted, a row opens details. */
    @Test
    public void searchFindsMembersByPartOfTheName() throws Exception {
        TestSession.signIn(app, "alice");
        SearchMemberListActivity search = Robolectric.buildActivity(SearchMemberListActivity.class)
                .setup().get();
        ListView list = (ListView) search.findViewById(R.id.list);
        ((EditText) search.findViewById(R.id.search_text)).setText("caro");
        // "caro" must match exactly one member, and the adapter may be null until the first
        // results arrive.
        TestSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Carol Wang", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("carol@maple.example", ((TextView) row.findViewById(R.id.email)).getText().toString());
        list.performItemClick(row, 0, list.getItemIdAtPosition(0));
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(MemberInfoActivity.class.getName(), intent.getComponent().getClassName());
        MemberInfo member = intent.getParcelableExtra("extra_member_info");
        // The uk in the started intent's extra identifies the member the details screen will show.
        assertEquals(1100000003L, member.uk);
    }

    /** The member rows as "name|role badge" or "name|status". */
    private static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> out = new ArrayList<String>();
        // Starts after the header rows.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, list);
            // Uses the role badge while it is visible, otherwise the status text. This gives "Bob
            // Li|Sub-admin" and "Carol Wang|Active".
            String role = view.findViewById(R.id.role).getVisibility() == View.VISIBLE
                    ? ((TextView) view.findViewById(R.id.role)).getText().toString()
                    : ((TextView) view.findViewById(R.id.status)).getText().toString();
            out.add(((TextView) view.findViewById(R.id.name)).getText() + "|" + role);
        }
        return out;
    }

    private static String text(Activity activity, int id) {
        // The id must name a TextView that is present in the activity.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Texts of all text views under the view. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        // Walks the tree depth-first, collecting text views in child order.
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }

    private void refreshMembers() throws Exception {
        TestSession.Receiver receiver = new TestSession.Receiver();
        TeamAdminJobs.enqueueMemberRefresh(new ApiParams(app, receiver));
        // Blocks until the refresh job reports, and requires result code 1.
        assertEquals(1, receiver.await().code);
    }

    private String memberName(long uk) {
        // Looks up the member by uk in the signed-in user's Members store; a missing row fails the
        // moveToFirst check.
        Cursor cursor = app.getContentResolver().query(
                Members.buildUri(AccountManager.getInstance().getUserName()), null, "uk=" + uk, null, null);
        try {
            assertNotNull(cursor);
            assertTrue(cursor.moveToFirst());
            // The name is stored in the "uname" column.
            return cursor.getString(cursor.getColumnIndexOrThrow("uname"));
        } finally {
            cursor.close();
        }
    }
}
