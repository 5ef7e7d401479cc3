/*
 * Tests the connection prompt with CloudService running: each test signs in, clears
 * FlowAlertDialogManager's static instance, creates the service, and sets WifiDownloadConfig.
 * tearDown undoes all of these and resets the stub server. The first test marks the process as
 * cached, asks for the prompt twice, and presses notification 1004's buttons by title through
 * press(). The second test queues a download while Wi-Fi only is on, records the stop states that
 * MessageDispatcher posts, then turns Wi-Fi only off through a CheckedDialogListener and delivers
 * the service's next start command so the download completes.
 */
package com.baidu.cloudenterprise.wifionly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.baidu.cloudenterprise.base.storge.config.StoragePathConfig;
import com.baidu.cloudenterprise.base.utils.MessageDispatcher;
import com.baidu.cloudenterprise.base.utils.WifiDownloadConfig;
import com.baidu.cloudenterprise.service.CloudService;
import com.baidu.cloudenterprise.transfer.storage.DownloadTaskStorage;
import com.baidu.cloudenterprise.transfer.storage.db.download.DownloadContract;
import com.baidu.cloudenterprise.transfer.task.DownloadTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.baidu.cloudenterprise.TestSession;
import com.baidu.cloudenterprise.account.AccountManager;

import stubdriver.Start;

/**
 * On a mobile network with the app in the background, the connection prompt is the flow-alert
 * notice; its buttons do what they say: "Use mobile data" leaves Wi-Fi only off, "Wi-Fi only"
 * turns it on (CloudService's FlowAlertReceiver).
 */
@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FlowAlertNoticeTest {

    private ServiceController<CloudService> service;

    private Handler dispatcherHandler;

    @After
    public void tearDown() throws Exception {
        MessageDispatcher.unregisterHandler(dispatcherHandler);
        WifiDownloadConfig.setDownloadAtWifi(false);
        FlowAlertDialogManager.getInstance().dismissDialogs();
        service.destroy();
        AccountManager.getInstance().logout2(RuntimeEnvironment.getApplication());
        // This is the same reset that TransferTestSupport.resetServer performs, run after the test
        // instead of before it.
        ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer").getMethod("reset").invoke(null);
    }

    @Test
    public void noticeButtonsActAsLabelled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSession.signIn(app, "alice");
        // The app's process is in the background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        // IMPORTANCE_CACHED puts the process in the background, the case in which the prompt
        // appears as the notice.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        // The manager is a singleton holding the application of the test that made it first.
        ReflectionHelpers.setStaticField(FlowAlertDialogManager.class, "instance", null);
        // create() runs only the service's onCreate, and no start command is delivered here.
        service = Robolectric.buildService(CloudService.class).create();
        WifiDownloadConfig.setDownloadAtWifi(false);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // The test expects the prompt to be shown, which the call reports by returning true.
        assertTrue(FlowAlertDialogManager.getInstance().promptConnectionChange(true));
        press(nm, "Use mobile data");
        // After "Use mobile data" the notice with id 1004 is gone.
        assertNull(shadowOf(nm).getNotification(1004));
        assertFalse(WifiDownloadConfig.getDownloadAtWifi());

        // The first prompt is dismissed before the second one is requested, and the test expects
        // that request to return true again.
        FlowAlertDialogManager.getInstance().dismissDialogs();
        assertTrue(FlowAlertDialogManager.getInstance().promptConnectionChange(true));
        press(nm, "Wi-Fi only");
        assertTrue(WifiDownloadConfig.getDownloadAtWifi());
    }

    /**
     * With Wi-Fi only on, a download waits on the mobile network; the prompt's "Use mobile data"
     * turns Wi-Fi only off and the restarted scheduler downloads it.
     */
    @Test
    public void useMobileDataStartsTheDownloadThatWaitedForWifi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSession.signIn(app, "alice");
        ReflectionHelpers.setStaticField(FlowAlertDialogManager.class, "instance", null);
        WifiDownloadConfig.setDownloadAtWifi(true);
        service = Robolectric.buildService(CloudService.class).create();
        // The download's stops: back to waiting (100) or failed.
        List<Integer> stops = new ArrayList<Integer>();
        // The callback returns whether it consumed the message, and since add always returns true,
        // every message with what 103 is consumed and its arg2 is recorded.
        dispatcherHandler = new Handler(Looper.getMainLooper(),
                message -> message.what == 103 && stops.add(message.arg2));
        MessageDispatcher.registerHandler(dispatcherHandler);
        AccountManager account = AccountManager.getInstance();
        String user = account.getUserName();
        File local = new File(StoragePathConfig.getDownloadDirectory() + "/Photos/harbour.png");
        // The size 93 matches the local file length asserted at the end.
        new DownloadTaskStorage(user).insertDownloadTask(app.getContentResolver(), new DownloadTask(local.getPath(),
                "/Photos/harbour.png", account.getUk(), 93, null, user, account.getStoken(),
                account.getCompanyId()), true, false);
        // State 100 means the download went back to waiting, and the local file must not exist
        // yet.
        TestSession.waitFor(() -> stops.contains(100));
        assertFalse(local.exists());

        // Cancelling a CheckedDialogListener built with true turns Wi-Fi only off, as the next
        // assertion checks.
        new CheckedDialogListener(FlowAlertDialogManager.getInstance(), true, null).onCancel();
        assertFalse(WifiDownloadConfig.getDownloadAtWifi());
        // The service intent that the step above started is taken from the shadow application and
        // delivered with startId 1.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        TestSession.waitFor(() -> state(app, user) == 110);
        assertEquals(93, local.length());
    }

    private static int state(Application app, String user) {
        Cursor cursor = app.getContentResolver().query(DownloadContract.DownloadTasks.getTasksUri(user),
                new String[]{"state"}, null, null, null);
        try {
            // An empty table gives -1, which never matches the state the test waits for.
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }

    private static void press(NotificationManager nm, String label) throws Exception {
        // The notice must already be posted, because a null notice throws NullPointerException on
        // its actions.
        Notification notice = shadowOf(nm).getNotification(1004);
        for (Notification.Action action : notice.actions) {
            // A button's title is a CharSequence, so it is turned into a String to compare it with
            // the label.
            if (label.equals(String.valueOf(action.title))) {
                action.actionIntent.send();
                // In PAUSED looper mode the broadcast that send() fires runs only once the main
                // looper is idled, so this must happen before any assertion.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A missing label fails the test instead of returning silently.
        throw new AssertionError("no button " + label);
    }
}
