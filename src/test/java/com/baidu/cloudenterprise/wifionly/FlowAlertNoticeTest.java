package com.baidu.cloudenterprise.wifionly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.baidu.cloudenterprise.base.utils.WifiDownloadConfig;
import com.baidu.cloudenterprise.service.CloudService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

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

    @After
    public void tearDown() throws Exception {
        WifiDownloadConfig.setDownloadAtWifi(false);
        FlowAlertDialogManager.getInstance().dismissDialogs();
        service.destroy();
        AccountManager.getInstance().logout2(RuntimeEnvironment.getApplication());
        ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer").getMethod("reset").invoke(null);
    }

    @Test
    public void noticeButtonsActAsLabelled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSession.signIn(app, "alice");
        // The manager is a singleton holding the application of the test that made it first.
        ReflectionHelpers.setStaticField(FlowAlertDialogManager.class, "instance", null);
        service = Robolectric.buildService(CloudService.class).create();
        WifiDownloadConfig.setDownloadAtWifi(false);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        assertTrue(FlowAlertDialogManager.getInstance().promptConnectionChange(true));
        press(nm, "Use mobile data");
        assertNull(shadowOf(nm).getNotification(1004));
        assertFalse(WifiDownloadConfig.getDownloadAtWifi());

        FlowAlertDialogManager.getInstance().dismissDialogs();
        assertTrue(FlowAlertDialogManager.getInstance().promptConnectionChange(true));
        press(nm, "Wi-Fi only");
        assertTrue(WifiDownloadConfig.getDownloadAtWifi());
    }

    private static void press(NotificationManager nm, String label) throws Exception {
        Notification notice = shadowOf(nm).getNotification(1004);
        for (Notification.Action action : notice.actions) {
            if (label.equals(String.valueOf(action.title))) {
                action.actionIntent.send();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }
}
