package com.baidu.cloudenterprise.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.cloudenterprise.MainActivity;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.TestSession;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.teamadmin.api.TeamAdminJobs;
import com.baidu.cloudenterprise.account.api.AccountTasks;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;
import com.baidu.cloudenterprise.message.api.NoticeTasks;
import com.baidu.cloudenterprise.widget.SettingsItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubdriver.Start;

/**
 * The personal centre tab of the main screen against the stub server: the header (name, company,
 * quota bar, days-left tip), the silent and the asked-for version check with the update download,
 * the rows that open other screens, and sign-out.
 */
@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PersonalCenterTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer").getMethod("reset").invoke(null);
        app = RuntimeEnvironment.getApplication();
        // The one-time member admin guide stays out of the way.
        ConfigStore2.getInstance().putBoolean("show_member_admin_guide", false);
    }

    /**
     * Lets the requests the screens started (quota, user info, notices, version check, deadline
     * products) answer while this test's app is alive, so no result reaches the next test: the
     * clock goes on for the delayed ones (the runner then waits for the app's jobs).
     */
    @After
    public void tearDown() throws Exception {
        settle();
    }

    /** Runs the main looper, its clock included, for 1.5 s. */
    public static void settle() throws Exception {
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper, its clock included, until the condition holds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        TestSession.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    private MainActivity open(String user) throws Exception {
        signIn(user);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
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
    public void headerShowsCompanyQuotaDaysLeftAndTheNewVersionTag() throws Exception {
        signIn("dave");
        // The notices are in the message store before the screen opens, so the messages row's
        // loader finds them in its first load (a store written while that loader is between its
        // query and its observer goes unheard).
        TestSession.Receiver notices = new TestSession.Receiver();
        NoticeTasks.listNotices(new ApiParams(app, notices), 0, 0, 30);
        assertEquals(1, notices.await().code);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = activity.findViewById(R.id.main_content);
        activity.findViewById(R.id.tab_personal_center).performClick();
        assertTrue(activity.findViewById(R.id.tab_personal_center).isSelected());
        assertEquals("Harbor Logistics", text(tab, R.id.companyname));
        await(() -> text(tab, R.id.quota_detail).equals("Storage: 4.50GB/5.00GB"));
        TextView tip = (TextView) tab.findViewById(R.id.deadline_alert);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("Your Trial ends in 5 days. Renew it on the web site.", tip.getText().toString());
        // The silent check marks the row when the server has a newer version than 1.0.
        TextView versionTitle = (TextView) tab.findViewById(R.id.check_new_version).findViewById(R.id.item_title);
        await(() -> versionTitle.getCompoundDrawables()[2] != null);
        // An admin sees the member admin row.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.member_admin).getVisibility());
        // The notices fetched into the message store: the messages row tells of the unread ones.
        SettingsItemView messages = (SettingsItemView) tab.findViewById(R.id.message_notification);
        await(() -> messages.getStatusText().toString().equals("You have new messages"));
    }

    @Test
    public void rowsOpenMemberAdminMessagesFeedbackSettingsAndAbout() throws Exception {
        MainActivity activity = open("dave");
        int[] rows = {R.id.member_admin, R.id.message_notification, R.id.user_feedback, R.id.settings,
                R.id.about_baidu_cloud_enterprise};
        String[] screens = {"com.baidu.cloudenterprise.teamadmin.MemberAdminListActivity",
                "com.baidu.cloudenterprise.message.MessageNoticeActivity", "com.baidu.ufosdk.FeedbackScreen",
                PersonalSettingsActivity.class.getName(), AboutEnterpriseActivity.class.getName()};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i], started.getComponent().getClassName());
            if (i == 0) {
                assertFalse(started.getBooleanExtra("extra_invite_tips", true));
            }
        }
    }

    @Test
    public void pendingJoinRequestsMarkTheMemberAdminRow() throws Exception {
        MainActivity activity = open("alice");
        View tip = activity.findViewById(R.id.member_admin).findViewById(R.id.new_tip);
        TeamAdminJobs.enqueueInviteRedCheck(new ApiParams(app));
        await(() -> tip.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.member_admin).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("extra_invite_tips", false));
    }

    @Test
    public void memberSeesNoMemberAdminRow() throws Exception {
        signIn("erin");
        // The user's role, as the background service fetches it on sign-in.
        TestSession.Receiver receiver = new TestSession.Receiver();
        AccountTasks.fetchUserInfo(new ApiParams(app, receiver),
                new ArrayList<Long>(Arrays.asList(AccountManager.getInstance().getUk())), true);
        receiver.await();
        assertFalse(AccountManager.getInstance().isMember());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.member_admin).getVisibility());
        assertEquals("Erin Xu", text(activity.findViewById(R.id.main_content), R.id.username));
    }

    @Test
    public void checkNewVersionOffersTheUpdateAndDownloadsIt() throws Exception {
        MainActivity activity = open("alice");
        SettingsItemView row = (SettingsItemView) activity.findViewById(R.id.check_new_version);
        // The silent check first, so its result does not meet the asked-for one.
        TextView title = (TextView) row.findViewById(R.id.item_title);
        await(() -> title.getCompoundDrawables()[2] != null);
        row.performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Team Files 1.1.0", text(dialog.getWindow().getDecorView(), R.id.txt_confirmdialog_title));
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.text_content)
                .startsWith("Version 1.1.0 is available.\r\nFaster uploads"));
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        // The stub server's package is no signed app: after the download it is refused and the
        // failure notice replaces the download notice.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(nm).getNotification(1012) != null);
        assertNull(shadowOf(nm).getNotification(1010));
    }

    @Test
    public void signOutButtonSignsOutAndOpensSignIn() throws Exception {
        ActivityController<MainActivity> controller;
        signIn("carol");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.button_logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Sign out?", text(dialog.getWindow().getDecorView(), R.id.txt_confirmdialog_title));
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        assertFalse(AccountManager.getInstance().isLoggedIn());
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("extra_logout", false));
        assertTrue(back.getBooleanExtra("extra_goto_login", false));
        controller.newIntent(back);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("main_tab_3"));
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertNotNull(guide);
        assertEquals("com.baidu.cloudenterprise.account.UserGuideActivity", guide.getComponent().getClassName());
    }

    /** P1: the one-time member admin guide waits for the personal centre tab, then shows once. */
    @Test
    public void adminGuideShowsWithThePersonalCentreTab() throws Exception {
        ConfigStore2.getInstance().putBoolean("show_member_admin_guide", true);
        MainActivity activity = open("alice");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ConfigStore2.getInstance().getBoolean("show_member_admin_guide", false));
        activity.findViewById(R.id.tab_personal_center).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ConfigStore2.getInstance().getBoolean("show_member_admin_guide", true));
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
    }
}
