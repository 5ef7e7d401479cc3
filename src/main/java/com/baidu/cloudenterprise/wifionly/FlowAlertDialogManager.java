/*
 * Decides when to warn the user about transferring over a mobile connection, and shows that
 * warning as an in-app dialog, a notification or a window overlay. A single instance from
 * getInstance keeps the dialog builders and the flags that each entry point checks first:
 * dialogShowing for an on-screen connection dialog, and dialogActive for a prompt raised but not
 * yet cleared. The package's listener classes handle the buttons and call back into
 * restartSchedulers, notifyStateChanged and dismissDialogs, the last of which resets those flags.
 * Registered WifiOnlyCheckStateChangeListener objects learn of Wi-Fi-only changes through
 * notifyStateChanged.
 */
package com.baidu.cloudenterprise.wifionly;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.WindowManager;

import com.baidu.cloudenterprise.CloudApplication;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.base.utils.AppUtils;
import com.baidu.cloudenterprise.base.utils.WifiDownloadConfig;
import com.baidu.cloudenterprise.kernel.device.network.NetworkUtils;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;
import com.baidu.cloudenterprise.notification.NotificationHelper;
import com.baidu.cloudenterprise.service.CloudService;
import com.baidu.cloudenterprise.widget.FlowAlertDialog;
import com.baidu.cloudenterprise.widget.ToastUtils;
import com.baidu.cloudenterprise.widget.dialog.BaseDialogBuilder;
import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

import java.util.ArrayList;

/**
 * 管理流量提醒相关Dialog&Toast的单例类
 */
public class FlowAlertDialogManager {

    /**
     * WifiOnly状态改变监听者
     */
    public interface WifiOnlyCheckStateChangeListener {
        public void onStateChanged(boolean isChecked);
    }

    private final Context context;

    private final ArrayList<WifiOnlyCheckStateChangeListener> listeners = new ArrayList<WifiOnlyCheckStateChangeListener>();

    /**
     * Set when a connection dialog or overlay is raised, and it blocks new prompts. It is cleared
     * by dismissDialogs, resetDialogActive, a disconnect, an unchecked switch, or
     * showWifiOnlyAlert with showdialog false.
     */
    private boolean dialogActive = false;

    /**
     * True only while connectionDialog is up; only dismissDialogs clears it.
     */
    private boolean dialogShowing;

    /**
     * Set after onWifiOnlySwitch puts up the turn-off dialog; checkPendingTurnOff consumes it
     * once.
     */
    private boolean turnOffPending;

    private final WindowManager windowManager;

    private final FlowAlertDialog flowAlertDialog;

    private final BaseDialogBuilder turnOffDialog;

    private final BaseDialogBuilder connectionDialog;

    @SuppressLint("StaticFieldLeak")
    private static FlowAlertDialogManager instance;

    /**
     * 单例工具方法
     */
    public static FlowAlertDialogManager getInstance() {
        // Creates the instance lazily under the class lock, so concurrent first calls share one
        // object.
        synchronized (FlowAlertDialogManager.class) {
            if (instance == null) {
                instance = new FlowAlertDialogManager(CloudApplication.getContext());
            }
        }
        return instance;
    }

    private FlowAlertDialogManager(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        flowAlertDialog = new FlowAlertDialog(context);
        // Both builders are made once and reused; each prompt calls createDialog on them again.
        turnOffDialog = new BaseDialogBuilder();
        connectionDialog = new BaseDialogBuilder();
    }

    /**
     * 添加仅Wifi下选择框监听器
     *
     * @param listener
     */
    public void addListener(WifiOnlyCheckStateChangeListener listener) {
        // Null and an already-registered listener (compared by equals) are ignored, so each
        // listener is called once per notification.
        if (null != listener && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 删除仅Wifi选择框监听器
     * @param listener
     */
    public void removeListener(WifiOnlyCheckStateChangeListener listener) {
        if (null != listener && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * 显示流量Dialog
     */
    public void showWifiOnlyAlert(boolean showdialog, DialogCtrListener listener, boolean needCheckedConfig) {
        // Passing false clears dialogActive first, which lets this call show a dialog even after
        // an earlier prompt was marked active.
        if (!showdialog) {
            dialogActive = false;
        }
        if (dialogActive || dialogShowing || NetworkUtils.isWifi(CloudApplication.getContext())) {
            return;
        }

        // Without a usable activity nothing is shown and the flags stay unchanged.
        BaseActivity baseActivity = BaseActivity.getTopAvailableActivity();
        // Chooses the dialog from the Wi-Fi-only setting; with needCheckedConfig false the stored
        // flags are not read. Example: Wi-Fi-only on, needCheckedConfig true and
        // alert_wifi_only_checked stored as false fails the first test. The second test needs
        // Wi-Fi-only off, so the method returns with no dialog.
        if (baseActivity != null) {
            // 仅Wi-Fi下已开启
            if (WifiDownloadConfig.getDownloadAtWifi()
                    && (!needCheckedConfig || ConfigStore2.getInstance().getBoolean(
                            "alert_wifi_only_checked", true))) {
                connectionDialog.createDialog(baseActivity, R.string.alert_title,
                        R.string.wifi_dialog_contents_2g3g_add, R.string.on_wifi_dialog_know,
                        R.string.on_wifi_dialog_to_change_setting);
                connectionDialog.setCancelable(false);
                connectionDialog.setListener(new CheckedDialogListener(this, needCheckedConfig, listener));
            } else if (!WifiDownloadConfig.getDownloadAtWifi()
                    && (!needCheckedConfig
                    || ConfigStore2.getInstance().getBoolean(
                            "alert_wifi_only_unchecked", true))) {
                connectionDialog.createDialog(baseActivity, R.string.alert_title,
                        R.string.wifi_dialog_contents_conniction_change, R.string.wifi_dialog_confirm,
                        R.string.on_wifi_dialog_to_turn_on);
                connectionDialog.setCancelable(false);
                connectionDialog.setListener(new UncheckedDialogListener(this, needCheckedConfig, listener));
            } else {
                return;
            }
            // Reached only after one of the two dialogs was built.
            dialogShowing = true;
            dialogActive = true;
        }
    }

    /**
     * 仅Wi-Fi下载选择框状态切换时
     *
     * @param isChecked
     * @param activity  当前的activity, 显示dialog使用
     */
    public void onWifiOnlySwitch(boolean isChecked, Activity activity) {
        // Does nothing while a connection dialog is up or when Wi-Fi-only is already off.
        if (dialogShowing || !WifiDownloadConfig.getDownloadAtWifi()) {
            return;
        }
        // Unchecking turns Wi-Fi-only off at once and clears dialogActive without asking.
        if (!isChecked) {
            dialogActive = false;
            WifiDownloadConfig.setDownloadAtWifi(false);
            notifyStateChanged(true);
        } else {
            if (dialogActive) {
                return;
            }
            if (NetworkUtils.isWifi(CloudApplication.getContext())) {
                // On Wi-Fi the turn-off dialog appears only the first time, because the tip flag
                // defaults to true and is then stored as false. On later switches the method turns
                // Wi-Fi-only off and notifies listeners with false directly, returning before
                // turnOffPending is set.
                if (ConfigStore.getInstance().getBoolean("on_wifi_config_switch_tips", true)) {
                    ConfigStore.getInstance().putBoolean("on_wifi_config_switch_tips", false);
                    ConfigStore.getInstance().commit();
                    turnOffDialog.createDialog(activity, R.string.alert_title,
                            R.string.wifi_dialog_contents_turn_off, R.string.wifi_dialog_start_wifi_only,
                            R.string.wifi_dialog_continue);
                    turnOffDialog.setCancelable(false);
                    turnOffDialog.setListener(new WifiOnlyTurnOffListener(this));
                } else {
                    WifiDownloadConfig.setDownloadAtWifi(false);
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onStateChanged(false);
                    }
                    return;
                }
            } else {
                // Off Wi-Fi the same dialog is shown each time, and WifiOnlyContinueListener
                // handles its buttons.
                turnOffDialog.createDialog(activity, R.string.alert_title,
                        R.string.wifi_dialog_contents_turn_off, R.string.wifi_dialog_start_wifi_only,
                        R.string.wifi_dialog_continue);
                turnOffDialog.setCancelable(false);
                turnOffDialog.setListener(new WifiOnlyContinueListener(this));
            }
            // Makes the next checkPendingTurnOff that passes its other gates return false once.
            turnOffPending = true;
        }
    }

    /**
     * Sends the restart-schedulers action to CloudService through startService; several dialog
     * listeners call it after the user answers.
     */
    final void restartSchedulers() {
        Intent serviceIntent = new Intent(context, CloudService.class);
        serviceIntent.setAction("com.baidu.cloudenterprise.ACTION_RESTART_SCHEDULERS");
        context.startService(serviceIntent);
    }

    /**
     * 网络连接状态改变时,显示提示框
     *
     * @param isConnected
     * @return true: 需要显示dialog
     */
    public boolean promptConnectionChange(boolean isConnected) {
        // There is no prompt while a dialog is showing, while Wi-Fi-only is on, or on Wi-Fi. A
        // disconnect also clears dialogActive, so the next connection can prompt again.
        if (dialogShowing || WifiDownloadConfig.getDownloadAtWifi() || NetworkUtils.isWifi(CloudApplication.getContext())) {
            return false;
        }

        if (!isConnected) {
            dialogActive = false;
            return false;
        }

        if (dialogActive) {
            return false;
        }

        // In the foreground with a top activity, the user gets an in-app dialog. Otherwise API 16
        // and later post a notification, and older versions add an overlay to the window. Only the
        // dialog sets dialogShowing, and the notification path sets neither flag. All three paths
        // return true.
        if (AppUtils.isAppInForeground() && BaseActivity.getTopActivity() != null) {
            connectionDialog.createDialog(BaseActivity.getTopActivity(),
                    R.string.alert_title, R.string.wifi_dialog_contents_conniction_change,
                    R.string.wifi_dialog_start_wifi_only, R.string.wifi_dialog_continue);
            connectionDialog.setCancelable(false);
            connectionDialog.setListener(new ConnectionChangeListener(this));
            dialogShowing = true;
            dialogActive = true;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                NotificationHelper.showFlowAlert(context);
            } else {
                flowAlertDialog.setupDialog(R.string.alert_title,
                        R.string.wifi_dialog_contents_conniction_change,
                        R.string.wifi_dialog_start_wifi_only, R.string.wifi_dialog_continue,
                        new ConnectionChangeFallbackListener(this));
                // dismissDialogs removes this overlay if it is still shown.
                windowManager.addView(flowAlertDialog, flowAlertDialog.getWindowManagerParams());
                dialogActive = true;
            }
        }
        return true;
    }

    /**
     * 显示toast
     *
     * @param context
     * @param isChecked
     */
    public void showStateToast(Context context, boolean isChecked) {
        if (isChecked) {
            ToastUtils.showToast(context, R.string.wifi_toast_contents_turn_on);
        } else {
            ToastUtils.showToast(context, R.string.wifi_toast_contents_turn_off);
        }
    }

    public void resetDialogActive() {
        dialogActive = false;
    }

    /**
     * 检查网络连接状态改变后是否需要提示使用流量
     *
     * @param isConnected
     * @return true: 需要提示
     */
    public boolean checkPendingTurnOff(boolean isConnected) {
        // Uses the same gates as promptConnectionChange. Once they pass, the first call after
        // onWifiOnlySwitch raised its dialog clears turnOffPending and returns false, and the next
        // call returns true.
        if (dialogShowing || WifiDownloadConfig.getDownloadAtWifi() || NetworkUtils.isWifi(CloudApplication.getContext())) {
            return false;
        }

        if (!isConnected) {
            dialogActive = false;
            return false;
        }

        if (dialogActive) {
            return false;
        }

        if (turnOffPending) {
            turnOffPending = false;
            return false;
        }

        return true;
    }

    /**
     * 判断是否需要提示给用户配置仅Wi-Fi模式开关操作
     *
     * @return true: 需要提示用户
     */
    public boolean needsWifiOnlyPrompt() {
        // Mirrors showWifiOnlyAlert with needCheckedConfig true, but builds nothing and needs no
        // activity. Example: nothing active, off Wi-Fi, Wi-Fi-only on and alert_wifi_only_checked
        // never stored (read as true) gives true; storing false there gives false.
        return !(dialogActive
                || dialogShowing
                || NetworkUtils.isWifi(CloudApplication.getContext()))
                && (WifiDownloadConfig.getDownloadAtWifi()
                        && ConfigStore2.getInstance()
                                .getBoolean("alert_wifi_only_checked", true)
                    || !WifiDownloadConfig.getDownloadAtWifi()
                        && ConfigStore2.getInstance()
                                .getBoolean("alert_wifi_only_unchecked", true));
    }

    /**
     * 封装通知方法
     */
    public void notifyStateChanged(boolean state) {
        // Calls registered listeners in order of registration with the given state.
        if (null != listeners && listeners.size() != 0) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onStateChanged(state);
            }
        }
    }

    /**
     * 关闭正在显示的流量提醒并重置状态
     */
    final void dismissDialogs() {
        // The builders are dismissed only when dialogShowing is set, while dialogActive is cleared
        // in every case. The overlay is removed only when it is shown, so removeView is not called
        // on a view that is not attached.
        if (dialogShowing) {
            if (turnOffDialog != null && turnOffDialog.isShowing()) {
                turnOffDialog.dismiss();
            }
            if (connectionDialog != null && connectionDialog.isShowing()) {
                connectionDialog.dismiss();
            }
            dialogShowing = false;
        }
        dialogActive = false;
        if (flowAlertDialog.isShown()) {
            windowManager.removeView(flowAlertDialog);
        }
    }

}
