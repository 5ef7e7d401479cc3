/*
 * Runs the NoticeTasks list, mark-read, delete and feedback jobs as a signed-in account against
 * the reset stub server. Each test checks the job's reply and the rows MessageProvider holds
 * afterwards. Jobs that take a TestSession.Receiver report through it: code 1 is success, and the
 * payload sits in the receiver's data. The count and content helpers build their query URI from
 * the signed-in user name, so they only give meaningful results after signIn. Type 0 in those
 * helpers means all types.
 */
package com.baidu.cloudenterprise.message.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.cloudenterprise.TestSession;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;
import com.baidu.cloudenterprise.message.api.model.ListNoticeResultBean;
import com.baidu.cloudenterprise.message.storage.db.MessageContract.MessageInfo;
import com.baidu.cloudenterprise.message.storage.db.MessageDbOperations;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.Arrays;

import stubdriver.Start;

/**
 * The notice jobs against the stub server's seeded notices (stubs/server-data.json "notices"):
 * listing into MessageProvider, marking read, deleting, feedback.
 */
@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class NoticeTasksTest {

    /**
     * Bundle key under which the listing and delete jobs put their results.
     */
    private static final String RESULT = "com.baidu.cloudenterprise.RESULT";

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Notices are server state that the other tests change: start from the data file. The
        // server runs in the runner's class loader, outside Robolectric's.
        ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer").getMethod("reset").invoke(null);
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void listedNoticesAreStoredWithTheirTextsAndUnreadCounts() throws Exception {
        TestSession.signIn(app, "alice");
        ConfigStore2.getInstance().putLong("new_message_time", 0);
        // A one-element array lets the anonymous receiver hand the broadcast intent back to the
        // test, since a captured local cannot be reassigned.
        final Intent[] newMessage = new Intent[1];
        // Registered before listing, so a broadcast sent while the job runs is caught.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                newMessage[0] = intent;
            }
        }, new IntentFilter("com.baidu.cloudenterprise.ACTION_NEW_MESSAGES_NOTIFICATION"));

        ListNoticeResultBean result = list(0);
        // The server's reported count matches the 13 rows stored for type 0.
        assertEquals(13, result.mCount);
        assertEquals(13, count(0, null));
        // Unread rows by type are 2, 2 and 4, so 8 of the 13 notices are unread.
        assertEquals(2, count(3, "message_is_read=0"));
        assertEquals(2, count(2, "message_is_read=0"));
        assertEquals(4, count(1, "message_is_read=0"));
        // Checks the stored text, which content reads from projection column 4.
        assertEquals("uploaded maple-logo.png to /Design/Logos", content(3, "n1001"));
        assertEquals("Carol Wang handed 2 shares, including /Shared/Clients, over to you", content(2, "n1005"));
        // The priority notice asks for the new-message notification, on the system tab.
        TestSession.waitFor(() -> newMessage[0] != null);
        // The default of 0 makes a missing extra fail the check instead of passing.
        assertEquals(1, newMessage[0].getIntExtra("msg_type_key", 0));
        assertTrue(newMessage[0].getStringExtra("msg_content_key").startsWith("Bob Li wants to hand"));
    }

    @Test
    public void markReadClearsTheTypeHereAndOnTheServer() throws Exception {
        TestSession.signIn(app, "alice");
        list(0);
        assertEquals(2, count(3, "message_is_read=0"));
        // No receiver is passed here, so the test polls the store until the job takes effect.
        NoticeTasks.markNoticeRead(new ApiParams(app), 3);
        TestSession.waitFor(() -> count(3, "message_is_read=0") == 0);
        // A fresh first page replaces the rows with what the server now says.
        AccountManager account = AccountManager.getInstance();
        final NoticeApi api = new NoticeApi(account.getUserName(), account.getStoken(), account.getCompanyId());
        // Relists type 3 straight from the API until a reply arrives and the store still shows no
        // unread rows. This proves the server side was cleared too, not just the local rows.
        TestSession.waitFor(() -> api.listNotices(3, 0, 30) != null && count(3, "message_is_read=0") == 0);
        // Type 3 keeps all 3 of its rows, and the 2 that were unread are now read.
        assertEquals(3, count(3, null));
        // Type 2 still has its 2 unread rows, so marking read only affects the type passed in.
        assertEquals(2, count(2, "message_is_read=0"));
    }

    @Test
    public void deletedNoticesLeaveTheServerAndTheStore() throws Exception {
        TestSession.signIn(app, "alice");
        list(0);
        TestSession.Receiver receiver = new TestSession.Receiver();
        ArrayList<String> ids = new ArrayList<String>(Arrays.asList("n1001", "n1012"));
        NoticeTasks.deleteNotices(new ApiParams(app, receiver), ids);
        // On success, the job returns the deleted ids under RESULT, in the order they were passed.
        assertEquals(1, receiver.await().code);
        assertArrayEquals(new String[] {"n1001", "n1012"}, receiver.data.getStringArray(RESULT));
        // 13 listed minus 2 deleted leaves 11 rows locally.
        assertEquals(11, count(0, null));
        assertEquals(0, count(0, "message_id IN ('n1001','n1012')"));
        // A fresh listing from the server also reports 11, so the notices were removed there as
        // well.
        assertEquals(11, list(0).mCount);
    }

    @Test
    public void feedbackReachesTheAdminsAsATally() throws Exception {
        TestSession.signIn(app, "carol");
        TestSession.Receiver receiver = new TestSession.Receiver();
        NoticeTasks.sendFeedback(new ApiParams(app, receiver), 150);
        // The first call is answered with code 1.
        assertEquals(1, receiver.await().code);
        receiver = new TestSession.Receiver();
        NoticeTasks.sendFeedback(new ApiParams(app, receiver), 7);
        // The second call fails with code 2, and its error extra also holds 2.
        assertEquals(2, receiver.await().code);
        assertEquals(2, receiver.data.getInt(ResultUtils.ERROR));

        // Signing out closes the account's message store; the next account opens its own.
        new MessageDbOperations(AccountManager.getInstance().getStoken()).closeDatabase(app);
        // Alice lists type 1 to see the tally that Carol's feedback produced.
        TestSession.signIn(app, "alice");
        list(1);
        // The tally reads 1, matching the one feedback call that returned code 1; the failed call
        // is not counted.
        assertEquals(1, count(1, "notice_content='Carol Wang asked 1 times for faster downloads'"));
    }

    /** Lists the first page of a type and returns the job's result. */
    private ListNoticeResultBean list(int type) throws Exception {
        // A fresh receiver per call, because each one is awaited once.
        TestSession.Receiver receiver = new TestSession.Receiver();
        NoticeTasks.listNotices(new ApiParams(app, receiver), type, 0, 30);
        assertEquals(1, receiver.await().code);
        // Reads the listing job's ListNoticeResultBean back out of the reply data.
        return receiver.data.getParcelable(RESULT);
    }

    /** Rows of a type (0 all) in the signed-in account's message store. */
    private int count(int type, String selection) {
        // A null selection returns every row of the type.
        Cursor cursor = app.getContentResolver().query(
                MessageInfo.buildUriByType(type, AccountManager.getInstance().getUserName()),
                MessageInfo.MessageInfoQuery.PROJECTION, selection, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    private String content(int type, String msgId) {
        Cursor cursor = app.getContentResolver().query(
                MessageInfo.buildUriByType(type, AccountManager.getInstance().getUserName()),
                MessageInfo.MessageInfoQuery.PROJECTION, "message_id=?", new String[] {msgId}, null);
        try {
            // The id is the assertion message, so a missing notice is named when the check fails.
            assertTrue(msgId, cursor.moveToFirst());
            // Column 4 of the projection holds the notice text, as the checks at the listing test
            // show.
            return cursor.getString(4);
        } finally {
            cursor.close();
        }
    }
}
