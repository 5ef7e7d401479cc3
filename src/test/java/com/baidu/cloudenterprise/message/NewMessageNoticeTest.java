package com.baidu.cloudenterprise.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.TestSession;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;
import com.baidu.cloudenterprise.message.storage.db.MessageContract.MessageInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import stubdriver.Start;

/**
 * MSG-M2, the new-message path as far as it is joined: the first screen the app shows (the
 * activity frame) fetches the notices of every type; the newest priority notice asks for the
 * new-message notification with its type, and the notification's intent opens the message centre
 * on that type's tab.
 */
@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class NewMessageNoticeTest {

    /** A plain screen on the app's activity frame. */
    public static class FrameActivity extends BaseActivity {
        @Override
        protected int getLayoutId() {
            return R.layout.activity_empty_layout;
        }

        @Override
        protected void initView() {
        }
    }

    private Application app;
    private ActivityController<? extends BaseActivity> frame;
    private ActivityController<MessageNoticeActivity> centre;

    @Before
    public void setUp() throws Exception {
        ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer").getMethod("reset").invoke(null);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // The activity frame counts started activities across tests.
        if (centre != null) {
            centre.pause().stop().destroy();
        }
        if (frame != null) {
            frame.pause().stop().destroy();
        }
    }

    @Test
    public void theFirstScreenFetchesNoticesAndAPriorityNoticeOpensItsTab() throws Exception {
        TestSession.signIn(app, "alice");
        ConfigStore2.getInstance().putLong("new_message_time", 0);
        final Intent[] newMessage = new Intent[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                newMessage[0] = intent;
            }
        }, new IntentFilter("com.baidu.cloudenterprise.ACTION_NEW_MESSAGES_NOTIFICATION"));

        frame = Robolectric.buildActivity(FrameActivity.class).setup();
        MessageNoticeActivityTest.waitFor(() -> newMessage[0] != null);
        assertEquals(13, storedNotices());
        // The hand-over request (priority 1) is a system notice.
        assertEquals(1, newMessage[0].getIntExtra("msg_type_key", 0));
        assertTrue(newMessage[0].getStringExtra("msg_content_key").startsWith("Bob Li wants to hand"));

        // The notification's intent (NotificationHelper.showNewMessage) names the type.
        Intent tap = new Intent(app, MessageNoticeActivity.class)
                .putExtra("msg_type_key", newMessage[0].getIntExtra("msg_type_key", 0));
        centre = Robolectric.buildActivity(MessageNoticeActivity.class, tap).setup();
        final MessageNoticeActivity activity = centre.get();
        assertEquals(MessageNoticeActivity.INDEX_SYSTEM_TAB,
                ((ViewPager) activity.findViewById(R.id.fragment_container)).getCurrentItem());
        MessageNoticeActivityTest.waitFor(() -> MessageNoticeActivityTest.rows(activity, 2) == 6);
        assertTrue(activity.isCurTab(MessageNoticeActivity.INDEX_SYSTEM_TAB));
    }

    private int storedNotices() {
        Cursor cursor = app.getContentResolver().query(
                MessageInfo.buildUriByType(0, AccountManager.getInstance().getUserName()),
                MessageInfo.MessageInfoQuery.PROJECTION, null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
