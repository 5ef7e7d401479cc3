/*
 * Shows a new-message notification for each local broadcast of a new message, unless the message
 * notice screen is already the top activity, in which case nothing is shown.
 */
package com.baidu.cloudenterprise.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.base.utils.AppUtils;
import com.baidu.cloudenterprise.message.MessageNoticeActivity;
import com.baidu.cloudenterprise.notification.NotificationHelper;

class NewMessageReceiver extends BroadcastReceiver {

    final CloudService service;

    NewMessageReceiver(CloudService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Missing extras give null content and type 0, which are passed on unchanged.
        String msgContent = intent.getStringExtra("msg_content_key");
        int msgType = intent.getIntExtra("msg_type_key",
                0);
        // 如果处于企业消息页，则不需要弹通知
        if (!MessageNoticeActivity.class.getName().equals(
                AppUtils.getTopActivityName())) {
            NotificationHelper.showNewMessage(
                    BaseApplication.getContext(), msgContent, msgType);
        }

    }
}
