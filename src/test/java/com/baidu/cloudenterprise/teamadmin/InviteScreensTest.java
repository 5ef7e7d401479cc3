/*
 * Drives the team-admin invite screens in Robolectric against a stub server that is reset before
 * each test, which then signs in as alice. Each test builds an activity, acts through its views or
 * listeners, and polls with TestSession.waitFor until the screen reaches the expected state,
 * because server replies arrive off the main thread. Results are checked on screen and again at
 * the source. That is done either by running the app's own TeamAdminJobs with a
 * TestSession.Receiver and reading the reply, or by querying the app's content-provider stores.
 * The private helpers reduce fragments, text views and list rows to plain values those waits can
 * compare.
 */
package com.baidu.cloudenterprise.teamadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.TestSession;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.teamadmin.api.TeamAdminJobs;
import com.baidu.cloudenterprise.teamadmin.api.model.GetInviteInfoResponse;
import com.baidu.cloudenterprise.teamadmin.api.model.InviteLinkInfo;
import com.baidu.cloudenterprise.teamadmin.api.model.InviteMemberInfo;
import com.baidu.cloudenterprise.teamadmin.storage.db.Invitees;
import com.baidu.cloudenterprise.teamadmin.storage.db.Members;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import stubdriver.Start;

/**
 * The invite screens of team administration against the stub server: the invite link (create,
 * show with its QR image and share, modify, delete) and the join requests of company 10001 (henry
 * and frank waiting, ivy refused).
 */
@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class InviteScreensTest {

    /**
     * Bundle key under which inviteInfo reads a finished job's reply parcel from receiver.data.
     */
    private static final String RESULT = "com.baidu.cloudenterprise.RESULT";

    private Application app;

    @Before
    public void setUp() throws Exception {
        // The stub server class is loaded through the system class loader and its static reset is
        // invoked reflectively, so no server state from an earlier test reaches this one.
        ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer").getMethod("reset").invoke(null);
        app = RuntimeEnvironment.getApplication();
        // Sign-in comes before anything else because the stores queried below are keyed by the
        // user name it leaves in AccountManager.
        TestSession.signIn(app, "alice");
    }

    /** A link made with a quota and a deadline; its QR image, code and sharing. */
    @Test
    public void linkIsCreatedWithQuotaAndDeadlineAndShared() throws Exception {
        // setup() runs create, start and resume, so the activity has already asked for the current
        // link when the wait begins.
        InviteMembersActivity activity = Robolectric.buildActivity(InviteMembersActivity.class).setup().get();
        // No link yet: the create form, with the company's space left (10 TB less the used).
        TestSession.waitFor(() -> fragment(activity) instanceof GenInviteLinkFragment
                && text(activity, R.id.available_quota).endsWith("GB"));
        // The fragment's date listener and date helper are reached directly, which skips the date
        // picker dialog.
        GenInviteLinkFragment form = (GenInviteLinkFragment) fragment(activity);
        ((EditText) activity.findViewById(R.id.input_everage_quota)).setText("20");
        Calendar deadline = Calendar.getInstance();
        deadline.add(Calendar.DAY_OF_YEAR, 10);
        // Calendar.MONTH is zero-based and is passed unchanged, exactly as toEndOfDayMillis
        // receives it in the expiry check below.
        form.mOnDateSetListener.onDateSet(deadline.get(Calendar.YEAR), deadline.get(Calendar.MONTH),
                deadline.get(Calendar.DATE));
        activity.findViewById(R.id.gen_invite_link).performClick();

        TestSession.waitFor(() -> fragment(activity) instanceof ShowInviteLinkFragment);
        assertEquals("20G", text(activity, R.id.per_allocate_quota));
        InviteLinkInfo link = inviteInfo().mInviteLinkInfo;
        // The link is fetched again through a job, so the checks cover what the server stored and
        // not only what the screen shows.
        assertEquals(1, link.status);
        // The stored expiry is in seconds: the end-of-day milliseconds of the picked date, divided
        // by 1000 with integer division. For example, 86399999 ms becomes 86399.
        assertEquals(form.mDatePickerHelper.toEndOfDayMillis(deadline.get(Calendar.YEAR),
                deadline.get(Calendar.MONTH), deadline.get(Calendar.DATE)) / 1000, link.expireTime);
        assertEquals(activity.getShortLink(), link.shortLink);
        // The per-member quota typed into the form must also reach the enterprise info that
        // AccountManager holds.
        assertEquals(20, AccountManager.getInstance().getEnterpriseInfo().getUserQuotaGb());

        // The QR image comes from invite/qrcode through the image loader.
        ImageView qrcode = (ImageView) activity.findViewById(R.id.invite_qrcode);
        // The wait requires both a drawable and a hidden loading icon, so the visibility check
        // after it runs only once loading has ended.
        TestSession.waitFor(() -> qrcode.getDrawable() != null
                && activity.findViewById(R.id.qrcode_loading_icon).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.load_qr_code_success_parent).getVisibility());

        // Share channels: copy puts the link on the clipboard, a text message carries it.
        ShowInviteLinkFragment show = (ShowInviteLinkFragment) fragment(activity);
        // The share popup's callback is called directly with a null view. Its effect is checked
        // through the clipboard right after.
        show.onPopupWindowItemClicked(null, 4, 5);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the long link, and it must end with the short code, which ties both
        // forms of the link to the same invite.
        String longLink = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(longLink, longLink.endsWith("enterprise/invite?short=" + link.shortLink));
        show.onPopupWindowItemClicked(null, 3, 4);
        // getNextStartedActivity hands back the intents started since its last call, oldest first.
        // Here that is the text-message intent.
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").contains(longLink));
    }

    /** The shown link is modified (new quota) and then deleted. */
    @Test
    public void linkIsModifiedAndDeleted() throws Exception {
        TestSession.Receiver receiver = new TestSession.Receiver();
        // The expiry is in seconds and lies three days ahead: now / 1000 plus 3 × 24 × 3600 =
        // 259200 seconds.
        long expire = System.currentTimeMillis() / 1000 + 3 * 24 * 3600;
        // The link is created through the job instead of the form, so the screen opens directly on
        // the show fragment.
        TeamAdminJobs.enqueueInviteLink(new ApiParams(app, receiver), 20, expire);
        // await blocks until the job reports back; 1 is the result code these tests require from
        // every job call.
        assertEquals(1, receiver.await().code);

        InviteMembersActivity activity = Robolectric.buildActivity(InviteMembersActivity.class).setup().get();
        TestSession.waitFor(() -> fragment(activity) instanceof ShowInviteLinkFragment);
        activity.findViewById(R.id.modify_invite_link).performClick();
        TestSession.waitFor(() -> fragment(activity) instanceof GenInviteLinkFragment
                && text(activity, R.id.available_quota).endsWith("GB"));
        // In modify mode the form's button carries the save label instead of the create label.
        assertEquals(app.getString(R.string.save), text(activity, R.id.gen_invite_link));
        ((EditText) activity.findViewById(R.id.input_everage_quota)).setText("30");
        // The enabled check comes before the click, so a button that stays disabled fails here and
        // not as a timeout further down.
        assertTrue(activity.findViewById(R.id.gen_invite_link).isEnabled());
        activity.findViewById(R.id.gen_invite_link).performClick();
        TestSession.waitFor(() -> fragment(activity) instanceof ShowInviteLinkFragment);
        assertEquals("30G", text(activity, R.id.per_allocate_quota));
        // Only the quota was changed, so the expiry set at creation must come back unchanged.
        assertEquals(expire, inviteInfo().mInviteLinkInfo.expireTime);

        activity.findViewById(R.id.delete_invite_link).performClick();
        // The confirmation dialog is the latest one shown, and its OK button starts the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        // The activity finishes once the delete has succeeded, so the toast is read only after
        // that.
        TestSession.waitFor(activity::isFinishing);
        assertEquals(app.getString(R.string.delete_invite_link_success), ShadowToast.getTextOfLatestToast());
        // A deleted link reports status 0, where a live one reported 1. inviteInfo still requires
        // the link info to be present in the reply.
        assertEquals(0, inviteInfo().mInviteLinkInfo.status);
    }

    /** The join requests; one approved (a member who can sign in), one deleted. */
    @Test
    public void joinRequestIsApprovedAndAnotherDeleted() throws Exception {
        InviteesListActivity activity = Robolectric.buildActivity(InviteesListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        // The rows must match exactly and in this order; the poll repeats until the adapter's
        // content has caught up.
        TestSession.waitFor(() -> rows(list).equals(Arrays.asList(
                "Henry Ma|Approve", "Frank Wu|Approve", "Ivy Qian|Refused")));

        View henry = row(list, 0);
        // The approve button is clicked on a row view built straight from the adapter.
        henry.findViewById(R.id.status_btn).performClick();
        TestSession.waitFor(() -> rows(list).get(0).equals("Henry Ma|Approved"));
        // Approval must add a row for the account to the Members store, and that write happens
        // apart from the list update, so it gets its own wait.
        TestSession.waitFor(() -> count(Members.buildUri(bduss()), "account='henry'") == 1);

        // The long-click listener takes list positions, which count header views. The second
        // request row is therefore at headers + 1, which is position 2 with one header.
        int frank = list.getHeaderViewsCount() + 1;
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), frank, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        // The deleted request disappears from the list, while the refused one stays.
        TestSession.waitFor(() -> rows(list).equals(Arrays.asList("Henry Ma|Approved", "Ivy Qian|Refused")));

        // The approved one is now a member who can sign in.
        JSONObject signIn = TestSession.sdkSignIn(app, "henry", "henry123");
        // A successful SDK sign-in carrying the display name shows that the approval made an
        // account that can be used.
        assertEquals("henry", signIn.getString("displayname"));
    }

    /** A request's details; refusing it asks first, then marks it refused. */
    @Test
    public void joinRequestIsRefusedFromItsDetails() throws Exception {
        TestSession.Receiver receiver = new TestSession.Receiver();
        // The Invitees store is filled from the server first, so the request can be read the same
        // way the app reads it.
        TeamAdminJobs.enqueueGroupUsers(new ApiParams(app, receiver), Invitees.statuses);
        assertEquals(1, receiver.await().code);
        InviteMemberInfo frank = new InviteMemberInfo();
        // member_id=30002 selects frank's request. readFromCursor reads the cursor's current row,
        // so moveToFirst has to succeed before it.
        Cursor cursor = app.getContentResolver().query(Invitees.buildUri(bduss()), null, "member_id=30002",
                null, null);
        assertTrue(cursor.moveToFirst());
        frank.readFromCursor(cursor);
        cursor.close();

        InviteesMemberActivity activity = Robolectric.buildActivity(InviteesMemberActivity.class,
                new Intent(app, InviteesMemberActivity.class).putExtra("extra_member_info", frank))
                .setup().get();
        // Polls until the refuse button exists, before any of the views on this screen are read.
        TestSession.waitFor(() -> activity.findViewById(R.id.refuse_btn) != null);
        assertEquals("frank", text(activity, R.id.user_account_text));
        assertEquals("Freelance illustrator for the spring campaign.", text(activity, R.id.request_reason_text));
        // The status icon stays hidden while the request is waiting; the refusal below has to make
        // it visible.
        assertEquals(View.GONE, activity.findViewById(R.id.status_icon_layout).getVisibility());

        activity.findViewById(R.id.refuse_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_button_ok).performClick();
        TestSession.waitFor(() -> app.getString(R.string.invitees_refuse).equals(text(activity, R.id.status_text))
                && activity.findViewById(R.id.status_icon_layout).getVisibility() == View.VISIBLE);
        // After the refusal, the refuse controls are hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.refuse_layout).getVisibility());
        // The stored request row must carry status 1 once it has been refused.
        TestSession.waitFor(() -> count(Invitees.buildUri(bduss()), "member_id=30002 AND status=1") == 1);
    }

    private static Fragment fragment(FragmentActivity activity) {
        // The activity swaps the create form and the link display in and out of this one
        // container, so the type of the current fragment tells which screen is showing.
        return activity.getSupportFragmentManager().findFragmentById(R.id.invite_content);
    }

    private static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Returns "" for a missing view, so a polled condition such as endsWith("GB") stays false
        // until the view exists instead of throwing.
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    private static View row(ListView list, int index) {
        // index counts request rows from zero. The header count is added to get the adapter
        // position, and a fresh view is built with no convertView.
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    /** The request rows as "name|approve button" or "name|status". */
    private static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> out = new ArrayList<String>();
        // The loop bound is the adapter count minus the headers, because row() adds the header
        // count back.
        for (int i = 0; i < adapter.getCount() - list.getHeaderViewsCount(); i++) {
            View view = row(list, i);
            // Uses the button's text while it is visible and the status text otherwise. That
            // produces "Henry Ma|Approve" before approval and "Henry Ma|Approved" after.
            TextView action = view.findViewById(R.id.status_btn).getVisibility() == View.VISIBLE
                    ? (TextView) view.findViewById(R.id.status_btn)
                    : (TextView) view.findViewById(R.id.status_text);
            out.add(((TextView) view.findViewById(R.id.name)).getText() + "|" + action.getText());
        }
        return out;
    }

    private GetInviteInfoResponse inviteInfo() throws Exception {
        TestSession.Receiver receiver = new TestSession.Receiver();
        TeamAdminJobs.enqueueInviteInfo(new ApiParams(app, receiver));
        assertEquals(1, receiver.await().code);
        // The reply parcel is read under RESULT, and the non-null check lets callers read the link
        // fields without a guard.
        GetInviteInfoResponse info = receiver.data.getParcelable(RESULT);
        assertNotNull(info.mInviteLinkInfo);
        return info;
    }

    private static String bduss() {
        // Used as the key for the store URIs, matching the user the stores were written for.
        return AccountManager.getInstance().getUserName();
    }

    private int count(android.net.Uri uri, String selection) {
        Cursor cursor = app.getContentResolver().query(uri, null, selection, null, null);
        // The finally block closes the cursor even when getCount throws.
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
