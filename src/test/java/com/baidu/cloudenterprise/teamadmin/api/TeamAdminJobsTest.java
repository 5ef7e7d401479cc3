/*
 * Drives the team admin jobs against the stub server and checks two outcomes: the result code and
 * data delivered to a TestSession.Receiver, and the rows the jobs leave in the per-user member and
 * invitee stores, read back through the content resolver. Each test signs in, enqueues a job with
 * an ApiParams wrapping a fresh receiver, blocks on await(), then queries. Code 1 is the success
 * every helper asserts, and refusals arrive as code 2 with an error number under
 * ResultUtils.ERROR. setUp restores the server's data before each test so one test's changes do
 * not leak into the next.
 */
package com.baidu.cloudenterprise.teamadmin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.cloudenterprise.TestSession;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.teamadmin.api.model.GetInviteInfoResponse;
import com.baidu.cloudenterprise.teamadmin.api.model.MemberInfo;
import com.baidu.cloudenterprise.teamadmin.storage.db.Invitees;
import com.baidu.cloudenterprise.teamadmin.storage.db.Members;
import com.baidu.cloudenterprise.teamadmin.storage.db.TeamMemberDb;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import stubdriver.Start;

/**
 * The team admin jobs against the stub server's members, groups and join requests
 * (stubs/server-data.json "users" and "teamadmin"), stored through AdminContentProvider.
 */
@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TeamAdminJobsTest {

    /**
     * Bundle key for each job's payload: the invite URI as a string, the invite info as a
     * Parcelable, or an operation's result as an int.
     */
    private static final String RESULT = "com.baidu.cloudenterprise.RESULT";
    /**
     * uk of a member in the stub data, used in selections as "uk=" followed by this value.
     */
    private static final long CAROL = 1100000003L;

    private Application app;

    /**
     * The reset is reached by class name and reflection, with no compile-time link from this test
     * to the stub server; invoke(null) works because reset is static.
     */
    @Before
    public void setUp() throws Exception {
        // Members and requests are server state that the tests change: start from the data file.
        ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer").getMethod("reset").invoke(null);
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void memberListIsStoredByRoleAndDroppedOnClose() throws Exception {
        TestSession.signIn(app, "alice");
        // The queries below read what the refresh job stored, so it has to run before them.
        refreshMembers();
        // The list's role codes: 1 admin, 2 sub-admin.
        assertEquals(3, count(members(), null));
        assertEquals("Alice Chen", text(members(), "uname", "role=1"));
        assertEquals("bob", text(members(), "account", "role=2"));
        assertEquals("carol@maple.example", text(members(), "email", "uk=" + CAROL));

        // Signing out closes the store; it comes back empty.
        new TeamMemberDb(bduss()).invalidateMembers(app);
        assertEquals(0, count(members(), null));
    }

    @Test
    public void modifiedMemberChangesHereAndOnTheServer() throws Exception {
        TestSession.signIn(app, "alice");
        refreshMembers();
        // Only uk, name and quota are set; the uk picks the member, and the name is checked once
        // right after the job and again after a refresh from the server.
        MemberInfo carol = new MemberInfo();
        carol.uk = CAROL;
        carol.name = "Carol Wang-Li";
        carol.quota = 20;
        TestSession.Receiver receiver = new TestSession.Receiver();
        TeamAdminJobs.enqueueMemberModify(new ApiParams(app, receiver), carol, "");
        assertEquals(1, receiver.await().code);
        // The local row changes as soon as the job reports success; the refresh after it shows the
        // server kept the change as well.
        assertEquals("Carol Wang-Li", text(members(), "uname", "uk=" + CAROL));
        refreshMembers();
        assertEquals("Carol Wang-Li", text(members(), "uname", "uk=" + CAROL));

        // A quota below the space the member uses (3 GB) is refused.
        MemberInfo tooSmall = new MemberInfo();
        tooSmall.uk = AccountManager.getInstance().getUk();
        tooSmall.quota = 2;
        receiver = new TestSession.Receiver();
        TeamAdminJobs.enqueueMemberModify(new ApiParams(app, receiver), tooSmall, "");
        // The refusal comes back as code 2, with the server's error number in the result bundle.
        assertEquals(2, receiver.await().code);
        assertEquals(50, receiver.data.getInt(ResultUtils.ERROR));

        // A new phone of one's own needs the code sent to it.
        MemberInfo alice = new MemberInfo();
        alice.uk = AccountManager.getInstance().getUk();
        alice.phone = "13900000001";
        receiver = new TestSession.Receiver();
        TeamAdminJobs.enqueueMemberModify(new ApiParams(app, receiver), alice, "");
        // With an empty code the change is refused with error 2246, and only then is a code
        // requested for the new phone.
        assertEquals(2246, receiver.await().data.getInt(ResultUtils.ERROR));
        receiver = new TestSession.Receiver();
        TeamAdminJobs.enqueueSendToken(new ApiParams(app, receiver), alice.phone);
        assertEquals(1, receiver.await().code);
        // The code is read back from the stub endpoint by reflection, keyed by the phone it was
        // sent to, and passed as the third argument of the retry.
        String code = (String) ClassLoader.getSystemClassLoader().loadClass("stubserver.TeamAdminEndpoints")
                .getMethod("lastCode", String.class).invoke(null, alice.phone);
        receiver = new TestSession.Receiver();
        TeamAdminJobs.enqueueMemberModify(new ApiParams(app, receiver), alice, code);
        assertEquals(1, receiver.await().code);
        // The row with role 1 is the signed-in admin's, and it now holds the new phone.
        assertEquals("13900000001", text(members(), "phone", "role=1"));
    }

    @Test
    public void inviteLinkIsMadeChangedAndDeleted() throws Exception {
        TestSession.signIn(app, "alice");
        // Status starts at 0, is 1 while the link exists, and returns to 0 after the delete.
        assertEquals(0, inviteInfo().mInviteLinkInfo.status);

        // Expiry is in Unix seconds: now plus 3 * 24 * 3600 = 259200 seconds, three days ahead,
        // and the info must give it back unchanged.
        long expire = System.currentTimeMillis() / 1000 + 3 * 24 * 3600;
        TestSession.Receiver receiver = new TestSession.Receiver();
        TeamAdminJobs.enqueueInviteLink(new ApiParams(app, receiver), 20, expire);
        String uri = receiver.await().data.getString(RESULT);
        assertEquals(1, receiver.code);
        // The short code is everything after the first '=' in the URI, i.e. the value of its short
        // parameter.
        String shortLink = uri.substring(uri.indexOf("=") + 1);
        assertTrue(uri, uri.startsWith("https://eyun.baidu.com/enterprise/invite?short="));
        GetInviteInfoResponse info = inviteInfo();
        assertEquals(1, info.mInviteLinkInfo.status);
        assertEquals(shortLink, info.mInviteLinkInfo.shortLink);
        assertEquals(expire, info.mInviteLinkInfo.expireTime);
        assertEquals(0, info.mInviteLinkInfo.isExpire);
        // The response timestamp is in seconds and must fall within a minute of the local clock.
        assertTrue(Math.abs(info.mTimestamp - System.currentTimeMillis() / 1000) < 60);

        // Its QR image is a PNG, asked for as the image loader does (the link not encoded).
        String qrcode = "https://eyun.baidu.com/enterprise/invite/qrcode?cid="
                + AccountManager.getInstance().getCompanyId() + "&url=" + uri + "&h=300&w=300";
        HttpURLConnection conn = (HttpURLConnection) new URL(qrcode).openConnection();
        try (InputStream in = conn.getInputStream()) {
            assertEquals("image/png", conn.getContentType());
            // Bytes 1 to 3 of the PNG signature spell "PNG"; byte 0 is not ASCII, so only those
            // three are decoded.
            byte[] head = new byte[4];
            assertEquals(4, in.read(head));
            assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
        }

        receiver = new TestSession.Receiver();
        // The modify takes the new expiry, a second value and the short code found above; only the
        // expiry is checked afterwards.
        TeamAdminJobs.enqueueInviteModify(new ApiParams(app, receiver), expire + 3600, 30, shortLink);
        assertEquals(1, receiver.await().code);
        assertEquals(expire + 3600, inviteInfo().mInviteLinkInfo.expireTime);

        receiver = new TestSession.Receiver();
        TeamAdminJobs.enqueueDeleteInvite(new ApiParams(app, receiver));
        assertEquals(1, receiver.await().code);
        assertEquals(0, inviteInfo().mInviteLinkInfo.status);
    }

    /** A plain member asking for the invite link gets the server's refusal, and nothing after it. */
    @Test
    public void memberAskingForInviteLinkGetsOneRefusal() throws Exception {
        TestSession.signIn(app, "carol");
        // A one-element array lets the anonymous receiver bump a counter the test can read, since
        // captured locals must be effectively final.
        final int[] results = new int[1];
        TestSession.Receiver receiver = new TestSession.Receiver() {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                results[0]++;
                super.onReceiveResult(resultCode, resultData);
            }
        };
        TeamAdminJobs.enqueueInviteInfo(new ApiParams(app, receiver));
        assertEquals(2, receiver.await().code);
        // After the first result, background work is drained and the paused main looper idled, so
        // a second callback would land before the count is checked.
        Start.awaitBackgroundWork();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("results", 1, results[0]);
        assertEquals(2105, receiver.data.getInt(ResultUtils.ERROR));
    }

    @Test
    public void approvedInviteeBecomesAMemberWhoCanSignIn() throws Exception {
        TestSession.signIn(app, "alice");
        TestSession.Receiver receiver = new TestSession.Receiver();
        TeamAdminJobs.enqueueGroupUsers(new ApiParams(app, receiver), Invitees.statuses);
        assertEquals(1, receiver.await().code);
        // The fetched requests land in the invitees table: three rows, two of them at status 0.
        assertEquals(3, count(invitees(), null));
        assertEquals(2, count(invitees(), "status=0"));
        assertEquals("Henry Ma", text(invitees(), "enterprise_uname", "member_id=30001"));

        receiver = new TestSession.Receiver();
        // Member ids go in as strings; after the operation with 0, a refetch shows the request at
        // status "2" and the person then appears in the member list.
        TeamAdminJobs.enqueueInviteOperation(new ApiParams(app, receiver), new String[] {"30001"}, 0);
        assertEquals(1, receiver.await().code);
        assertEquals(0, receiver.data.getInt(RESULT));
        receiver = new TestSession.Receiver();
        TeamAdminJobs.enqueueGroupUsers(new ApiParams(app, receiver), Invitees.statuses);
        assertEquals(1, receiver.await().code);
        assertEquals("2", text(invitees(), "status", "member_id=30001"));

        refreshMembers();
        assertEquals("henry", text(members(), "account", "uname='Henry Ma'"));
        // The sign-in goes through the SDK path with the account's password from the stub data,
        // showing the approval created a working account.
        JSONObject henry = TestSession.sdkSignIn(app, "henry", "henry123");
        assertEquals("henry", henry.getString("displayname"));
    }

    /**
     * Runs the member refresh job and fails the test unless it returns code 1, leaving the member
     * table filled for the current user.
     */
    private void refreshMembers() throws Exception {
        TestSession.Receiver receiver = new TestSession.Receiver();
        TeamAdminJobs.enqueueMemberRefresh(new ApiParams(app, receiver));
        assertEquals(1, receiver.await().code);
    }

    /**
     * Fetches the invite info and asserts success and a non-null link part, so callers read
     * mInviteLinkInfo without their own null check.
     */
    private GetInviteInfoResponse inviteInfo() throws Exception {
        TestSession.Receiver receiver = new TestSession.Receiver();
        TeamAdminJobs.enqueueInviteInfo(new ApiParams(app, receiver));
        assertEquals(1, receiver.await().code);
        GetInviteInfoResponse info = receiver.data.getParcelable(RESULT);
        assertNotNull(info.mInviteLinkInfo);
        return info;
    }

    /**
     * The signed-in user name keys the per-user stores: both URIs below are built from it.
     */
    private static String bduss() {
        return AccountManager.getInstance().getUserName();
    }

    private static Uri members() {
        return Members.buildUri(bduss());
    }

    private static Uri invitees() {
        return Invitees.buildUri(bduss());
    }

    /**
     * Counts rows matching a raw SQL selection, null meaning every row; the finally closes the
     * cursor even when getCount throws.
     */
    private int count(Uri uri, String selection) {
        Cursor cursor = app.getContentResolver().query(uri, null, selection, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads one column of the first matching row; fails with the selection as message when nothing
     * matches, and getColumnIndexOrThrow throws for an unknown column.
     */
    private String text(Uri uri, String column, String selection) {
        Cursor cursor = app.getContentResolver().query(uri, null, selection, null, null);
        try {
            assertTrue(selection, cursor.moveToFirst());
            return cursor.getString(cursor.getColumnIndexOrThrow(column));
        } finally {
            cursor.close();
        }
    }
}
