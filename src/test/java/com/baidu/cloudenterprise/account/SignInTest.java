/*
 * Drives the signed-out sign-in flow the way a user reaches it, through the welcome screen, the
 * main screen, the guide and its sign-in form. Each test fills the form through views found by tag
 * and taps submit. It then waits for the asynchronous outcome and checks the guide's result, the
 * account state and any toast or dialog.
 */
package com.baidu.cloudenterprise.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.cloudenterprise.MainActivity;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.TestSession;
import com.baidu.cloudenterprise.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubdriver.Start;

@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SignInTest {

    /** Opens the sign-in screen the way the launcher does while signed out. */
    private UserGuideActivity openSignIn() {
        // Each hop takes the intent the previous screen started and builds the next activity from
        // it, so the routing is checked at each step on the way to the form.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent main = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Activity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Intent guide = shadowOf(mainActivity).getNextStartedActivity();
        assertEquals(UserGuideActivity.class.getName(), guide.getComponent().getClassName());
        ActivityController<UserGuideActivity> controller = Robolectric.buildActivity(UserGuideActivity.class, guide)
                .setup();
        // The form comes from the guide's sign-in button. Idling the main looper runs the work
        // that click posted, so the form's views exist before submit looks them up.
        controller.get().findViewById(R.id.login_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Finds the name and password fields by tag on the window's decor view, fills them and taps
     * the submit view. The reply comes later, so each caller waits for its own sign of the result.
     */
    private void submit(UserGuideActivity activity, String name, String password) throws Exception {
        View root = activity.getWindow().getDecorView();
        ((EditText) root.findViewWithTag("sapi_username")).setText(name);
        ((EditText) root.findViewWithTag("sapi_password")).setText(password);
        root.findViewWithTag("sapi_login").performClick();
    }

    @Test
    public void memberSignsInAndTheGuideCloses() throws Exception {
        final UserGuideActivity activity = openSignIn();
        submit(activity, "carol", "carol123");
        // Success shows as the guide finishing with RESULT_OK. The wait lets the sign-in reply
        // arrive before the result code and account are read.
        TestSession.waitFor(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(AccountManager.getInstance().isLoggedIn());
        assertEquals("Maple Design Studio", AccountManager.getInstance().getEnterpriseInfo().getCompanyName());
    }

    @Test
    public void wrongPasswordStaysOnTheSignInPage() throws Exception {
        final UserGuideActivity activity = openSignIn();
        submit(activity, "alice", "nope");
        // The error view turns visible only after the failed reply, so the test waits on it before
        // asserting that the page stayed open and no one is signed in.
        final TextView error = (TextView) activity.getWindow().getDecorView().findViewWithTag("sapi_error");
        TestSession.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertFalse(activity.isFinishing());
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertEquals("Sign-in failed (4)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userWithoutCompanyGetsTheNoEnterpriseDialog() throws Exception {
        UserGuideActivity activity = openSignIn();
        submit(activity, "frank", "frank123");
        // getLatestDialog stays null until a dialog is shown, and the wait also needs the
        // confirm-dialog title view. Only then is the title text compared.
        TestSession.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.txt_confirmdialog_title) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.login_error_no_enterprise_title),
                ((TextView) dialog.findViewById(R.id.txt_confirmdialog_title)).getText().toString());
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }
}
