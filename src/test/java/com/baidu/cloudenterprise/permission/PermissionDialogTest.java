/*
 * Walks a first start through the permission screen. The intent that MainActivity starts for
 * PermissionDialogActivity is used to build that screen, and the OK on its explanation dialog
 * triggers the permission request. Robolectric only records that request, so the test grants it
 * itself and feeds the grant back through onRequestPermissionsResult. The screen must then finish
 * with RESULT_OK and a flag saying every permission was granted.
 */
package com.baidu.cloudenterprise.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.cloudenterprise.MainActivity;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.permission.view.PermissionBaseActivity;
import com.baidu.cloudenterprise.permission.view.PermissionDialogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * A fresh start asks for the phone and storage permissions: the main screen opens the permission
 * screen, whose explanation leads to the system request, and the answer goes back to the main
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionDialogTest {

    private ActivityController<MainActivity> main;
    private ActivityController<PermissionDialogActivity> dialog;

    /**
     * Tears down the permission screen before the main screen, the reverse of the order they were
     * built in.
     */
    @After
    public void tearDown() {
        if (dialog != null) {
            dialog.pause().stop().destroy();
        }
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    @Test
    public void freshStartAsksForPermissionsAndReturnsTheAnswer() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent request = null;
        Intent started;
        // Drains every activity start MainActivity queued and keeps the last one aimed at the
        // permission screen; other starts are ignored.
        while ((started = shadowOf(main.get()).getNextStartedActivity()) != null) {
            if (PermissionDialogActivity.class.getName().equals(started.getComponent().getClassName())) {
                request = started;
            }
        }
        dialog = Robolectric.buildActivity(PermissionDialogActivity.class, request).setup();
        // Runs the main looper's pending tasks before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog explanation = ShadowDialog.getLatestDialog();
        assertTrue(explanation.isShowing());
        explanation.findViewById(R.id.dialog_button_ok).performClick();

        ShadowActivity.PermissionsRequest asked = shadowOf(dialog.get()).getLastRequestedPermission();
        // The request must list exactly PHONE_STORAGE_PERMISSIONS, in the same order.
        assertEquals(Arrays.asList(IPermission.PHONE_STORAGE_PERMISSIONS), Arrays.asList(asked.requestedPermissions));
        // Grants the permissions in the shadow application, so permission checks agree with the
        // results passed below.
        shadowOf(dialog.get().getApplication()).grantPermissions(asked.requestedPermissions);
        // Builds one GRANTED entry per requested permission, so the result array matches the
        // request's length.
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Called by hand because Robolectric records permission requests but never answers them.
        dialog.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);

        assertTrue(dialog.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog.get()).getResultCode());
        // The default of false means a missing flag fails the check.
        assertTrue(shadowOf(dialog.get()).getResultIntent()
                .getBooleanExtra(PermissionBaseActivity.KEY_ALL_PERMISSION_GRANTED, false));
    }
}
