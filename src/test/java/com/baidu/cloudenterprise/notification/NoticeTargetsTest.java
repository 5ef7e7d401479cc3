/*
 * Posts one notification from each of six NotificationHelper entry points, then reads each back by
 * its id and checks the intent its tap would send. The ids checked are 1016 for new messages, 3001
 * for invitees, 1015 for the plugin result, 30001 for the ongoing notice, 1002 for completed
 * downloads and 1004 for the flow alert. Everything runs on the plain Robolectric runner, with no
 * sign-in or stub server.
 */
package com.baidu.cloudenterprise.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.baidu.cloudenterprise.MainActivity;
import com.baidu.cloudenterprise.WelcomeActivity;
import com.baidu.cloudenterprise.message.MessageNoticeActivity;
import com.baidu.cloudenterprise.preview.video.VideoPluginActivity;
import com.baidu.cloudenterprise.teamadmin.InviteesListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each source's notice opens its screen: messages the message centre, join requests their list,
 * the plugin failure the plugin screen, the ongoing notice the launcher, finished downloads the
 * transfer tab's download page, the flow alert the personal centre tab.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeTargetsTest {

    /**
     * All six notifications are posted first and checked afterwards, so each one must stay under
     * its own id without replacing another.
     */
    @Test
    public void eachNoticeOpensItsScreen() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationHelper.showNewMessage(app, "A new notice", 1);
        NotificationHelper.showInviteesNotice(app);
        NotificationHelper.showVideoPluginInstallResult(app, true);
        NotificationHelper.showOngoingNotice(app, "Team Files", "Signed out");
        NotificationHelper.notifyDownloadComplete(app, "1 file downloaded", 0);
        NotificationHelper.showFlowAlert(app);

        assertEquals(MessageNoticeActivity.class.getName(), target(app, 1016).getComponent().getClassName());
        assertEquals(InviteesListActivity.class.getName(), target(app, 3001).getComponent().getClassName());
        assertEquals(VideoPluginActivity.class.getName(), target(app, 1015).getComponent().getClassName());
        assertEquals(WelcomeActivity.class.getName(), target(app, 30001).getComponent().getClassName());
        Intent downloads = target(app, 1002);
        assertEquals(MainActivity.class.getName(), downloads.getComponent().getClassName());
        // The default of -1 makes a missing tab extra fail instead of matching a real index.
        assertEquals(MainActivity.TAB_TRANSFER, downloads.getIntExtra(MainActivity.EXTRA_MAIN_TAB_INDEX_KEY, -1));
        // Here too, -1 tells a missing extra apart from the expected transfer sub-tab 0.
        assertEquals(0, downloads.getIntExtra("EXTRA_TRANSFER_TAB_INDEX_KEY", -1));
        Intent flow = target(app, 1004);
        // Only the tab extra is checked for the flow alert, not the target class.
        assertEquals(MainActivity.TAB_PERSONAL_CENTER, flow.getIntExtra(MainActivity.EXTRA_MAIN_TAB_INDEX_KEY, -1));
    }

    /**
     * getNotification yields null for an id nothing was posted under, so a missing notice fails
     * with an exception here.
     */
    private static Intent target(Context context, int id) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow of the content PendingIntent gives back the Intent it wraps, which is the
        // screen a tap would open.
        return shadowOf(shadowOf(nm).getNotification(id).contentIntent).getSavedIntent();
    }
}
