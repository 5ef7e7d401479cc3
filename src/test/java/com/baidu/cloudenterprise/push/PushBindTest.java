/*
 * Checks the push binding that sign-in starts and sign-out ends. A receiver registered for the
 * app's BIND and MESSAGE actions adds each broadcast to a synchronized list. After sign-in, the
 * test waits until a broadcast has arrived and the push tags hold the app version. It then checks
 * the BIND intent's package and its two 18-digit ids. A delivered message must come back as the
 * second broadcast, carrying both payloads. After logout the tags empty and delivery is refused.
 */
package com.baidu.cloudenterprise.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.baidu.android.pushservice.PushManager;
import com.baidu.cloudenterprise.TestSession;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubdriver.Start;

/**
 * Signing in starts the push stand-in (push/AccountChangeListener); its bind reaches
 * CloudPushMessageReceiver, which tags the binding with the app version and hands the ids on in
 * the app's own BIND broadcast (CloudPushReceiver's); a pushed message goes on as MESSAGE;
 * signing out unbinds.
 */
@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PushBindTest {

    @Test
    public void signingInBindsAndHandsTheIdsToTheBindBroadcast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The list is synchronized because the receiver adds to it while the waits read it. Order
        // matters: index 0 is taken as the bind and index 1 as the message.
        final List<Intent> received = Collections.synchronizedList(new ArrayList<Intent>());
        IntentFilter filter = new IntentFilter("com.baidu.cloudenterprise.push.action.BIND");
        filter.addAction("com.baidu.cloudenterprise.push.action.MESSAGE");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);

        TestSession.signIn(app, "alice");
        // Both conditions are awaited together because the bind broadcast and the version tag are
        // checked separately below. Waiting on only one could let those checks run before the
        // other is in place.
        TestSession.waitFor(() -> !received.isEmpty()
                && PushManager.getTags(app).contains(AppUtils.getAppVersion(app)));
        Intent bind = received.get(0);
        assertEquals("com.baidu.cloudenterprise.push.action.BIND", bind.getAction());
        // The BIND intent must be limited to the app's own package.
        assertEquals(app.getPackageName(), bind.getPackage());
        // The uid and the channel id must each be exactly 18 decimal digits, because
        // String.matches requires the whole string to match.
        assertTrue(bind.getStringExtra("push_bind_uid").matches("\\d{18}"));
        assertTrue(bind.getStringExtra("push_channel_id").matches("\\d{18}"));
        // Exactly one tag, the app version, must be set, so any extra tag fails this check.
        assertEquals(Collections.singletonList(AppUtils.getAppVersion(app)), PushManager.getTags(app));

        String notice = "{\"msg_type\":\"enterprise_notice\"}";
        // While bound, deliverMessage returns true. The same call after logout must return false.
        assertTrue(PushManager.deliverMessage(app, notice, "{}"));
        // The message is expected as the second broadcast, and the action check below catches any
        // other intent in that place.
        TestSession.waitFor(() -> received.size() == 2);
        Intent message = received.get(1);
        assertEquals("com.baidu.cloudenterprise.push.action.MESSAGE", message.getAction());
        assertEquals(notice, message.getStringExtra("push_message"));
        assertEquals("{}", message.getStringExtra("push_custom_message"));

        // Signing out unbinds: nothing more is delivered.
        AccountManager.getInstance().logout2(app);
        TestSession.waitFor(() -> PushManager.getTags(app).isEmpty());
        assertFalse(PushManager.deliverMessage(app, notice, null));
    }
}
