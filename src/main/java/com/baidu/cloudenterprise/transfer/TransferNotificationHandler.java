/*
 * Turns transfer messages into system notifications, and does nothing while the account has no
 * user name. The message's Bundle supplies a title, text, failure count and increase-icon flag.
 * The value of msg.what picks the action: 1001 and 1002 show upload and download progress when the
 * text is non-empty, and 1003 and 1004 post upload and download completion unless
 * NotificationHelper already reports that transfer as done. Other values are ignored.
 */
package com.baidu.cloudenterprise.transfer;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.kernel.util.WeakReferenceHandler;
import com.baidu.cloudenterprise.notification.NotificationHelper;

/**
 * Holds the manager weakly through WeakReferenceHandler; every message goes to showNotification,
 * and the holder argument is not used.
 */
class TransferNotificationHandler extends WeakReferenceHandler {

    @Override
    protected void dispatchMessage(Object holder, Message msg) {
        showNotification(msg);
    }

    public TransferNotificationHandler(TransferNotificationManager holder) {
        super(holder);
    }

    protected void showNotification(Message msg) {
        if (TextUtils.isEmpty(AccountManager.getInstance().getUserName())) {
            return;
        }

        // These defaults stay when the message has no Bundle. Progress messages then show nothing
        // because the text is empty, while completion messages still post with empty text and zero
        // failures.
        String title = "";
        String content = "";
        int errorCount = 0;
        boolean isIncrease = false;
        Bundle data = msg.getData();
        if (data != null) {
            title = data.getString("content_title");
            content = data.getString("content_text");
            errorCount = data.getInt("failed_count");
            isIncrease = data.getBoolean("show_increase_icon");
        }
        switch (msg.what) {
            case 1001:
                if (!TextUtils.isEmpty(content)) {
                    NotificationHelper.showUploadProgress(BaseApplication.getInstance(), title, content);
                }
                break;
            case 1002:
                if (!TextUtils.isEmpty(content)) {
                    try {
                        NotificationHelper.showDownloadProgress(BaseApplication.getInstance(), title, content, isIncrease);
                    } catch (NullPointerException e) {
                        e.getMessage();
                    }
                }
                break;
            case 1003:
                if (!NotificationHelper.getUploadDone()) {
                    NotificationHelper.notifyUploadComplete(BaseApplication.getInstance(), content,
                            errorCount);
                }
                break;
            case 1004:
                if (!NotificationHelper.getDownloadDone()) {
                    NotificationHelper.notifyDownloadComplete(BaseApplication.getInstance(),
                            content, errorCount);
                }
                break;
            default:
                break;
        }
    }
}
