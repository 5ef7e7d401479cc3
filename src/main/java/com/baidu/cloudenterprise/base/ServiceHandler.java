/*
 * Turns result codes posted by a CloudService's local modules into user-facing reactions: a
 * network toast, a dialog leading to wireless settings, or a hand-off to the account module for
 * expiry codes. The service is held only through a weak reference, so once it is collected every
 * later message is dropped before the switch runs.
 */
package com.baidu.cloudenterprise.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountExpireHandler;
import com.baidu.cloudenterprise.service.CloudService;
import com.baidu.cloudenterprise.widget.ToastUtils;
import com.baidu.cloudenterprise.widget.dialog.BaseDialogBuilder;

import java.lang.ref.WeakReference;

/**
 * 在各模块的local服务中，用于统一处理异常情况，以弱引用持有服务。
 */
public class ServiceHandler extends Handler {

    private final WeakReference<CloudService> serviceRef;

    public ServiceHandler(CloudService ref) {
        serviceRef = new WeakReference<>(ref);
    }

    @Override
    public void handleMessage(Message msg) {
        CloudService cloudService = serviceRef.get();
        // A null here means the service has been garbage-collected, so the message is ignored,
        // including the call to super.
        if (cloudService == null) {
            return;
        }

        switch (msg.what) {
            // 网络异常
            case 100: {
                ToastUtils.showToast(cloudService.getApplicationContext(), R.string.network_exception_message);
                break;
            }
            // 无线网络不可用，提示打开设置
            case 101: {
                Object object = msg.obj;
                // The dialog needs a host Activity in msg.obj; any other object, or null, ends
                // handling here, and these early returns also skip super.handleMessage.
                if (!(object instanceof Activity)) {
                    return;
                }
                Activity activity = (Activity) object;

                // A finishing Activity cannot host a new dialog, so nothing is shown.
                if (activity.isFinishing()) {
                    return;
                }
                BaseDialogBuilder dialog = new BaseDialogBuilder();
                dialog.createDialog(activity, R.string.network_exception, R.string.network_exception_message, R.string.menu_item_settings, R.string.cancel);
                dialog.setListener(new WirelessSettingsListener(this, activity));
                break;
            }
            // 账号相关错误交由账号模块处理
            case 500:
            case 502: {
                // Both 500 and 502 are passed on unchanged, so the account module decides between
                // them.
                new AccountExpireHandler().handleExpireCode(msg.what);
                break;
            }
            default: {
                String msgText = "result message error: " + msg.arg1;

                break;
            }

        }
        super.handleMessage(msg);
    }
}
