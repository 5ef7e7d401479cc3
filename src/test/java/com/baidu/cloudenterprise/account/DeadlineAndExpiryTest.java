package com.baidu.cloudenterprise.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.cloudenterprise.MainActivity;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.TestSession;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;
import com.baidu.cloudenterprise.personalcenter.PersonalCenterTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import stubdriver.Start;

/**
 * The main screen's account checks against the stub server's companies: the deadline reminder of
 * the trial ending in five days, the days-left tip of a company whose extra product runs on, the
 * first-use product dialog after a trial company's sign-in, and the expiry dialog of a company
 * whose service has ended, which signs out.
 */
@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DeadlineAndExpiryTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer").getMethod("reset").invoke(null);
        app = RuntimeEnvironment.getApplication();
        ConfigStore2.getInstance().putBoolean("show_member_admin_guide", false);
        // No reminder shown yet.
        ConfigStore2.getInstance().putInt("deadline_alert_day", 365);
    }

    @After
    public void tearDown() throws Exception {
        PersonalCenterTest.settle();
    }

    /** The shown dialog whose view with the given id has the text, or null. */
    private static Dialog dialogWith(int id, String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View v = d.findViewById(id);
            if (d.isShowing() && v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
                return d;
            }
        }
        return null;
    }

    /**
     * Signs the user in after signing the previous test's account out: the account store keeps
     * the role in memory, and only a sign-out clears it.
     */
    private void signIn(String user) throws Exception {
        AccountManager.getInstance().logout2(app);
        TestSession.signIn(app, user);
    }

    @Test
    public void trialEndingInFiveDaysShowsTheWeekReminderOnce() throws Exception {
        signIn("dave");
        Robolectric.buildActivity(MainActivity.class).setup();
        PersonalCenterTest.await(() -> dialogWith(R.id.deadline_title, "Your trial ends in 5 days") != null);
        Dialog dialog = dialogWith(R.id.deadline_title, "Your trial ends in 5 days");
        assertTrue(((TextView) dialog.findViewById(R.id.deadline_content)).getText().toString()
                .endsWith("To keep using it, renew it on the web site."));
        // What the trial gives beyond the standard plan: faster transfers and picture search.
        ListView list = (ListView) dialog.findViewById(R.id.deadline_list_content);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(5, ConfigStore2.getInstance().getInt("deadline_alert_day", 365));
        dialog.findViewById(R.id.close_button).performClick();
        assertFalse(dialog.isShowing());

        // Within the same band it is not shown again.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        PersonalCenterTest.settle();
        assertNull(dialogWith(R.id.deadline_title, "Your trial ends in 5 days"));
    }

    @Test
    public void extraProductRunningOnLeavesOnlyTheDaysLeftTip() throws Exception {
        signIn("gary");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView tip = (TextView) activity.findViewById(R.id.deadline_alert);
        assertEquals("Business 2 TB ends in 25 days. Renew it on the web site.", tip.getText().toString());
        PersonalCenterTest.await(() -> ConfigStore2.getInstance().getInt("deadline_alert_day", 365) == 25);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void trialSignInShowsTheFirstUseProductDialog() throws Exception {
        AccountManager.getInstance().logout2(app);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserGuideActivity.class.getName(), guide.getComponent().getClassName());
        signIn("dave");
        shadowOf(activity).receiveResult(guide, Activity.RESULT_OK, null);
        PersonalCenterTest.await(() -> dialogWith(R.id.deadline_title, "Welcome to Trial") != null);
        Dialog dialog = dialogWith(R.id.deadline_title, "Welcome to Trial");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.experienceProduct).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.deadline_bottom_text).getVisibility());
        dialog.findViewById(R.id.experienceProduct).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void expiredCompanyShowsTheExpiryDialogWhichSignsOut() throws Exception {
        signIn("iris");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The personal centre's quota request answers -6.
        PersonalCenterTest.await(() -> dialogWith(R.id.txt_confirmdialog_title, "Account expired") != null);
        Dialog dialog = dialogWith(R.id.txt_confirmdialog_title, "Account expired");
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        assertFalse(AccountManager.getInstance().isLoggedIn());
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertTrue(back.getBooleanExtra("extra_logout", false));
        assertTrue(back.getBooleanExtra("extra_goto_login", false));
    }
}
