package com.baidu.cloudenterprise.cloudfile;

import static com.baidu.cloudenterprise.cloudfile.FileScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;

import com.baidu.cloudenterprise.MainActivity;
import com.baidu.cloudenterprise.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import stubdriver.Start;

/**
 * With the progress screen hidden, a copy's progress broadcasts reach the file-manager
 * receiver (registered as CloudService does, for senders holding the app's SEND_BROADCAST
 * permission), which shows the running and then the done notification.
 */
@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FileManagerNotificationTest {

    @Test
    public void aCopyEndsWithTheDoneNotification() throws Exception {
        resetServer();
        Context app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new FileManagerReceiver(),
                new IntentFilter("com.baidu.cloudenterprise.ACTION_FILE_MANAGER_PROGRESS"),
                "com.baidu.cloudenterprise.permission.SEND_BROADCAST", null);
        MainActivity activity = openMain("alice");
        CloudFileFragment tab = tab(activity, MainActivity.TAB_CLOUD_FILE);
        waitForRow(tab, "Documents");
        tapRow(tab, "Documents");
        waitForRow(tab, "plan.md");
        popupAction(tab, "plan.md", activity.getString(R.string.quick_action_copyto));
        pickFolder(activity, "Archives");
        // The progress screen is not opened, as when the user hides it.
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> shadowOf(manager).getNotification(10001) != null);
        Notification done = shadowOf(manager).getNotification(10001);
        assertEquals(app.getString(R.string.filemanager_copy_sucess),
                done.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(null, shadowOf(manager).getNotification(10000));
    }
}
