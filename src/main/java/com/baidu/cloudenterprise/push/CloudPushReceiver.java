/*
 * Receives the two in-app broadcasts sent by PushHelper. BIND stores the uid and channel id in
 * ConfigStore2 and, when a user is logged in, binds or registers the device. MESSAGE payloads that
 * start with "{" are checked in turn for cloud unzip, enterprise notice and enterprise invite
 * types, and the first match shows an unzip result, syncs notices, or queues an invite check and
 * shows an invite notice. Other messages, and any payload that fails to parse, are ignored.
 */
package com.baidu.cloudenterprise.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.device.BindDeviceHelper;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;
import com.baidu.cloudenterprise.message.api.NoticeTasks;
import com.baidu.cloudenterprise.notification.NotificationHelper;
import com.baidu.cloudenterprise.teamadmin.api.TeamAdminJobs;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        // Actions other than BIND and MESSAGE fall through both branches and are ignored.
        if ("com.baidu.cloudenterprise.push.action.BIND".equals(intent.getAction())) {
            String action = "action:" + intent.getAction();

            String channelId = intent.getStringExtra("push_channel_id");
            String uid = intent.getStringExtra("push_bind_uid");

            // Bind info is saved only when both extras are present and non-empty, so a partial
            // broadcast keeps the values already stored.
            if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(channelId)) {
                saveBindInfo(uid, channelId);
            }

        } else if ("com.baidu.cloudenterprise.push.action.MESSAGE".equals(intent.getAction())) {
            String action = "action:" + intent.getAction();

            String message = intent.getStringExtra("push_message");
            String customString = intent.getStringExtra("push_custom_message");

            if (!TextUtils.isEmpty(message)) {
                // Only non-empty messages are handled; the custom string may be null and is used
                // only for logging.
                handleMessage(context, message, customString);
            }
        }
    }

    /**
     * 更新BindUID和channelID变量
     * 
     * @param mBindUID
     * @param mChannelId
     */
    private void saveBindInfo(String mBindUID, String mChannelId) {
        String message = "userid:" + mBindUID + ",channelId:" + mChannelId;

        // Both keys are staged and written by one commit, so readers see the pair updated
        // together.
        ConfigStore2.getInstance().putString("channel_id", mChannelId);
        ConfigStore2.getInstance().putString("bind_uid", mBindUID);
        ConfigStore2.getInstance().commit();
        // Device binding is skipped while logged out and runs only after the new channel id has
        // been stored.
        if (AccountManager.getInstance().isLoggedIn()) {
            BindDeviceHelper bindDeviceHelper = new BindDeviceHelper();
            bindDeviceHelper.bindOrRegister();
        }
    }

    private boolean isJsonMessage(String message) {
        if (TextUtils.isEmpty(message))
            return false;
        // Only a first character of "{" counts, so a payload with leading whitespace or a JSON
        // array is treated as not JSON and ignored.
        return message.startsWith("{");
    }

    private void handleMessage(Context context, String message, String customContentString) {
        String messageLog = "message:" + message + ",customString:" + customContentString;

        // Computed once and reused by each branch; each type check then parses the message again
        // on its own.
        boolean isJsonMessage = isJsonMessage(message);
        // 云解压消息处理
        if (isJsonMessage && isCloudUnzipMessage(message)) {
            handleUnzipMessage(context, message);
        } else if (isJsonMessage && isEnterpriseNoticeMessage(message)) {
            // 同步企业消息
            syncMessages();
        } else if (isJsonMessage && isEnterpriseInviteMessage(message)) {
            TeamAdminJobs.enqueueInviteRedCheck(new ApiParams(context));
            // 通知invitee有新邀请
            NotificationHelper.showInviteesNotice(context);
        }
    }

    /**
     * Unlike the enterprise checks, the cloud unzip type sits in a nested custom_content object
     * rather than at the top level.
     */
    private boolean isCloudUnzipMessage(String message) {
        boolean isCloudUnzipMessage = false;
        try {
            JSONObject jsonObject = new JSONObject(message);
            if (jsonObject.has("custom_content")) {
                // Throws JSONException if custom_content is not an object; the catch then leaves
                // the result false.
                JSONObject custom_content = jsonObject.getJSONObject("custom_content");
                if (custom_content.has("msg_type") && "cloud_unzip".equals(custom_content.getString("msg_type"))) {
                    isCloudUnzipMessage = true;
                }

            }
        } catch (JSONException e) {
            // do nothing.
        }
        return isCloudUnzipMessage;
    }

    private void handleUnzipMessage(Context context, String message) {
        // Defaults: an empty task id means no notification; a status of -1 stays when task_errno
        // is missing or not an integer.
        String task_id = "";
        int task_status = -1;
        try {
            JSONObject jsonObject = new JSONObject(message);
            if (jsonObject.has("custom_content")) {
                JSONObject custom_content = jsonObject.getJSONObject("custom_content");
                if (custom_content.has("taskid")) {
                    task_id = custom_content.getString("taskid");
                }
                if (custom_content.has("task_errno")) {
                    // If getInt throws here, the task id is already set, so the notification still
                    // appears with status -1.
                    task_status = custom_content.getInt("task_errno");
                }
            }
        } catch (JSONException e) {
            // do nothing.
        }

        // A message with no taskid, or one that failed to parse before taskid was read, shows
        // nothing.
        if (!TextUtils.isEmpty(task_id)) {
            NotificationHelper.showUnzipResult(context, task_id, task_status);
        }
    }

    // 是否是企业消息的push
    private boolean isEnterpriseNoticeMessage(String message) {
        boolean isEnterpriseMessage = false;
        try {
            JSONObject jsonObject = new JSONObject(message);
            if (jsonObject.has("msg_type")) {
                // A msg_type that is not a string value is compared as its string form, so only an
                // exact match counts.
                isEnterpriseMessage = "enterprise_notice".equals(jsonObject.getString("msg_type"));
            }
        } catch (JSONException e) {
            // do nothing.
        }
        return isEnterpriseMessage;
    }

    // 是否是企业邀请的push
    private boolean isEnterpriseInviteMessage(String message) {
        boolean isEnterpriseInviteMessage = false;
        try {
            JSONObject jsonObject = new JSONObject(message);
            if (jsonObject.has("msg_type")) {
                isEnterpriseInviteMessage = "enterprise_invite".equals(jsonObject.getString("msg_type"));
            }
        } catch (JSONException e) {
            // do nothing.
        }
        return isEnterpriseInviteMessage;
    }

    private void syncMessages() {
        // Uses the application context rather than the receiver's, since the request runs after
        // onReceive returns.
        NoticeTasks.listNotices(new ApiParams(BaseApplication.getContext(), null), 0, 0, 30);
    }
}
