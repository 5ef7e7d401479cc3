/*
 * Lets a host activity start the permission flow and show a one-time battery-optimization prompt.
 * showPermissionDialog launches PermissionDialogActivity only when the helper reports missing
 * permissions, and the request code becomes that activity's dialog type. The battery prompt
 * depends on the helper, a stored config flag and a package-manager check, and hands its confirm
 * button to BatteryOptimizationDialogListener. The activity is held weakly, so each entry point
 * re-reads it and does nothing once it is gone or finishing.
 */
package com.baidu.cloudenterprise.permission.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore;
import com.baidu.cloudenterprise.permission.IPermission;
import com.baidu.cloudenterprise.permission.IPermissionHelper;
import com.baidu.cloudenterprise.permission.PermissionHelperFactory;
import com.baidu.cloudenterprise.permission.view.PermissionDialogActivity;
import com.baidu.cloudenterprise.widget.dialog.BaseDialogBuilder;

import java.lang.ref.WeakReference;

public class PermissionPresenter {

    /**
     * Keeps the activity only through a weak reference and takes its application context for the
     * helper call that needs no activity.
     */
    public PermissionPresenter(@NonNull Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
        context = activity.getApplicationContext();
        helper = PermissionHelperFactory.createHelper();
    }

    protected IPermissionHelper helper;
    private WeakReference<Activity> activityRef;
    private Context context;

    /**
     * Returns true only when the launch is issued. It returns false if the activity was collected,
     * is finishing, or the helper says every permission is already held. requestCode is forwarded
     * as the dialog type, not as an activity request code.
     */
    public boolean showPermissionDialog(String[] permissions, int requestCode) {
        boolean isShow = false;
        Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()
                && !helper.hasAllPermissions(activity, permissions)) {
            PermissionDialogActivity.startPermissionDialogActivity(activity, permissions,
                    requestCode);
            isShow = true;
        }
        return isShow;
    }

    public boolean requestPhoneStoragePermissions() {
        // Code 1 reaches PermissionDialogActivity as type 1, so an explanation dialog comes before
        // the system request, and cancelling the later result dialog closes the application.
        return showPermissionDialog(IPermission.PHONE_STORAGE_PERMISSIONS,
                PermissionPresenter.PHONE_STORAGE_REQUEST_CODE);
    }

    private static final int PHONE_STORAGE_REQUEST_CODE = 1;

    // Battery
    public void showBatteryOptimizationDialog() {
        Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()
                // 已经在白名单中
                && !helper.isBatteryOptimizationIgnored(context)
                // 已经提醒过 避免打扰用户
                && !ConfigStore.getInstance().getBoolean(KEY_BATTERY_OPTIMIZATION_SHOW, false)
                // 系统应该支持 白名单功能
                && isBatteryOptimizationSettingAvailable(activity)) {
            BaseDialogBuilder instance = new BaseDialogBuilder();
            instance.createMessageDialog(activity,
                    activity.getString(R.string.battery_optimization_dialog_title),
                    activity.getString(R.string.battery_optimization_dialog_content),
                    activity.getString(R.string.result_permission_dialog_confirm),
                    activity.getString(R.string.cancel));
            instance.setListener(new BatteryOptimizationDialogListener(this, activity));
            instance.setCancelable(false);
            // The flag is saved as soon as the dialog is built, before the user answers, so the
            // prompt is offered at most once while this config value persists. commit is what
            // stores the put.
            ConfigStore.getInstance().putBoolean(KEY_BATTERY_OPTIMIZATION_SHOW, true);
            ConfigStore.getInstance().commit();
        }
    }

    /**
     * True only when at least one activity resolves the battery-optimization settings action. A
     * null package manager or zero matches gives false, which suppresses the prompt.
     */
    private boolean isBatteryOptimizationSettingAvailable(Activity activity) {
        boolean isSupportOptimization = false;
        PackageManager pm = activity.getPackageManager();
        if (pm != null) {
            Intent i = new Intent();
            i.setAction(BATTERY_OPTIMIZATION_SETTINGS);
            if (pm.queryIntentActivities(i, 0).size() > 0) {
                isSupportOptimization = true;
            }
        }
        return isSupportOptimization;
    }

    private static final String KEY_BATTERY_OPTIMIZATION_SHOW = "is_battery_optimization_show";

    private static final String BATTERY_OPTIMIZATION_SETTINGS
            = "android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS";
}
