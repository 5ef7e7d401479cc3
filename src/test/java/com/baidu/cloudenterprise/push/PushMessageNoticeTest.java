/*
 * Checks that a push message the stub server queues for the signed-in user ends as a posted
 * notification. After sign-in, the test queues an enterprise_invite message through the server's
 * PushEndpoints class by reflection. It waits for the notification with id 3001 and checks that
 * its content intent opens InviteesListActivity. After each test, tearDown logs out and resets the
 * stub server.
 */
package com.baidu.cloudenterprise.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.baidu.cloudenterprise.TestSession;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.teamadmin.InviteesListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import stubdriver.Start;

/**
 * A message the stub server queues for the signed-in user reaches the app through the push
 * stand-in (bound at sign-in), and CloudPushReceiver shows its notice: a new join request posts
 * the invitees notice, which opens the join-request list.
 */
@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PushMessageNoticeTest {

    @After
    public void tearDown() throws Exception {
        AccountManager.getInstance().logout2(RuntimeEnvironment.getApplication());
        ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer").getMethod("reset").invoke(null);
    }

    @Test
    public void inviteMessageFromTheServerShowsTheInviteesNotice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSession.signIn(app, "alice");
        // The queue call takes the user name and the message JSON. Here the message type is
        // enterprise_invite.
        ClassLoader.getSystemClassLoader().loadClass("stubserver.PushEndpoints")
                .getMethod("queue", String.class, String.class)
                .invoke(null, "alice", "{\"msg_type\":\"enterprise_invite\"}");

        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow returns null for id 3001 until the notice is posted, so the test waits for it
        // and then reads it again.
        TestSession.waitFor(() -> shadowOf(nm).getNotification(3001) != null);
        Notification notice = shadowOf(nm).getNotification(3001);
        // The intent inside the PendingIntent is read through its Robolectric shadow, which keeps
        // the saved intent.
        Intent target = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(InviteesListActivity.class.getName(), target.getComponent().getClassName());
    }
}
