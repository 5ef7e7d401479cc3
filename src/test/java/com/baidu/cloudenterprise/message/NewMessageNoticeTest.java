package com.baidu.cloudenterprise.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.TestSession;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;
import com.baidu.cloudenterprise.message.storage.db.MessageContract.MessageInfo;
import com.baidu.cloudenterprise.service.CloudService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

import stubdriver.Start;

/**
 * The new-message path: the first screen the app shows (the activity frame) fetches the
 * notices of every type; the newest priority notice asks for the new-message notification, which
 * the cloud service's receiver posts, and the notification's tap opens the message centre on that
 * type's tab.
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
    private ServiceController<CloudService> service;

    @Before
    public void setUp() throws Exception {
        ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer").getMethod("reset").invoke(null);
        app = RuntimeEnvironment.getApplication();
        // The frame fetches the notices when the first screen starts: screens other tests left
        // started are no longer counted.
        ReflectionHelpers.setStaticField(BaseActivity.class, "sAppManager", null);
    }

    @After
    public void tearDown() throws Exception {
        // The activity frame counts started activities across tests.
        if (centre != null) {
            centre.pause().stop().destroy();
        }
        if (frame != null) {
            frame.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void theFirstScreenFetchesNoticesAndAPriorityNoticeOpensItsTab() throws Exception {
        TestSession.signIn(app, "alice");
        ConfigStore2.getInstance().putLong("new_message_time", 0);
        // The service signing in starts: its receiver posts the new-message notification.
        service = Robolectric.buildService(CloudService.class).create();

        frame = Robolectric.buildActivity(FrameActivity.class).setup();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MessageNoticeActivityTest.waitFor(() -> shadowOf(nm).getNotification(1016) != null);
        assertEquals(13, storedNotices());
        // The hand-over request (priority 1) is a system notice.
        Notification notice = shadowOf(nm).getNotification(1016);
        assertTrue(shadowOf(notice).getContentText().toString().startsWith("Bob Li wants to hand"));

        // Its tap opens the message centre on that type's tab.
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(MessageNoticeActivity.class.getName(), tap.getComponent().getClassName());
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
