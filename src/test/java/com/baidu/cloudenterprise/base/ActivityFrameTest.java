/*
 * Checks the shared screen frame on the about-enterprise screen in three tests. The first checks
 * that the screen gets a title bar and counts as the top activity only until it is destroyed. The
 * second checks that the base dialog builder sends its OK and cancel clicks to the listener. The
 * third checks that with no network the checker first shows a dialog whose OK opens wireless
 * settings, and on the next check gives only a toast.
 */
package com.baidu.cloudenterprise.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.TestSession;
import com.baidu.cloudenterprise.base.network.NetworkChecker;
import com.baidu.cloudenterprise.personalcenter.AboutEnterpriseActivity;
import com.baidu.cloudenterprise.service.CloudService;
import com.baidu.cloudenterprise.widget.dialog.BaseDialogBuilder;
import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubdriver.Start;

@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ActivityFrameTest {

    @Test
    public void activityShowsItsTitleBarAndTracksTheTop() throws Exception {
        TestSession.signIn(RuntimeEnvironment.getApplication(), "alice");
        ActivityController<AboutEnterpriseActivity> controller =
                Robolectric.buildActivity(AboutEnterpriseActivity.class).setup();
        AboutEnterpriseActivity activity = controller.get();
        assertNotNull(activity.getTitleBar());
        assertSame(activity, BaseActivity.getTopActivity());
        // Running the controller through pause, stop and destroy drives the real lifecycle. After
        // that the top activity must no longer be this screen.
        controller.pause().stop().destroy();
        assertNotSame(activity, BaseActivity.getTopActivity());
    }

    @Test
    public void dialogButtonsReachTheirCallbacks() {
        AboutEnterpriseActivity activity = Robolectric.buildActivity(AboutEnterpriseActivity.class).setup().get();
        // Index 0 counts confirms and index 1 counts cancels. An array is used so that the
        // anonymous listener can change the counts.
        final int[] calls = new int[2];
        BaseDialogBuilder builder = new BaseDialogBuilder();
        Dialog dialog = builder.createDialog(activity, R.string.network_exception, R.string.network_exception_message,
                R.string.ok, R.string.cancel);
        // The listener is set after createDialog has returned. The clicks below therefore check
        // that a listener given later still receives them.
        builder.setListener(new DialogCtrListener() {
            @Override
            public void onConfirm() {
                calls[0]++;
            }

            @Override
            public void onCancel() {
                calls[1]++;
            }
        });
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        assertEquals(1, calls[0]);
        assertEquals(0, calls[1]);

        // A second dialog from the same builder uses the listener already set. Its cancel click
        // raises the cancel count from 0 to 1.
        builder.createDialog(activity, R.string.network_exception, R.string.network_exception_message,
                R.string.ok, R.string.cancel).findViewById(R.id.dialog_button_cancel).performClick();
        assertEquals(1, calls[1]);
    }

    @Test
    public void lostNetworkShowsTheSettingsDialogOnceThenAToast() {
        // The cloud service is created first and destroyed only at the end, so it runs for both
        // network checks.
        ServiceController<CloudService> service = Robolectric.buildService(CloudService.class).create();
        AboutEnterpriseActivity activity = Robolectric.buildActivity(AboutEnterpriseActivity.class).setup().get();
        // A null active network makes the device look offline to the checker.
        shadowOf(activity.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);

        // The first failed check returns false. After the looper idles, it has shown the network
        // exception dialog, and that dialog's OK starts the wireless settings action.
        assertFalse(new NetworkChecker(activity).checkNetworkAndNotify());
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.network_exception),
                ((TextView) dialog.findViewById(R.id.txt_confirmdialog_title)).getText().toString());
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());

        // The second check uses a new checker instance and still gives the message as a toast. The
        // once-only dialog rule is therefore not kept in a single NetworkChecker.
        assertFalse(new NetworkChecker(activity).checkNetworkAndNotify());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.network_exception_message), ShadowToast.getTextOfLatestToast());
        service.destroy();
    }
}
