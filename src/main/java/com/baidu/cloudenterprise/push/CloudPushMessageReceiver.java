/*
 * Handles the push service's callbacks. A successful bind lists the tags and broadcasts the uid
 * and channel id inside the app, while a failed bind is retried through PushHelper using its
 * shared retryCount. The tag list that comes back is reconciled so that only the tag for the
 * current app version remains. Incoming messages are re-broadcast to CloudPushReceiver; the tag,
 * unbind and notification callbacks otherwise only build strings.
 */
package com.baidu.cloudenterprise.push;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.baidu.cloudenterprise.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

public class CloudPushMessageReceiver extends PushMessageReceiver {
    public CloudPushMessageReceiver() {
    }

    @Override
    public void onBind(Context context, int errorCode, String appId, String userId, String channelId, String requestId) {

        // Error code 0 means the bind succeeded; any other value goes down the retry path.
        if (errorCode == 0) {
            // 如果返回成功状态，重置 重试次数
            PushHelper.resetRetryCount();

            // Both ids must be non-empty before tags are checked or the bind is broadcast;
            // otherwise the success is only used to reset the counter.
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(channelId)) {
                if (context != null) {
                    String bindMessage = "userid:" + userId + ",channelId:" + channelId;

                    // The tag list arrives later through onListTags, which removes stale tags and
                    // sets the current one.
                    PushHelper.listPushTags(context);

                    // 发广播告知业务端绑定情况
                    PushHelper.sendBindBroadcast(context, userId, channelId);

                }
            }

        } else {
            // 绑定失败
            String errorMessage = "push bind failed errorCode:" + errorCode;

            // 失败后最多重绑三次，超过后重置重绑次数
            if (++PushHelper.retryCount <= 3) {
                String retryMessage = "rebind " + PushHelper.retryCount + " more time";
                // startPushWork is used instead of restartPush because restartPush would zero the
                // counter and the limit would never be reached.
                PushHelper.startPushWork(context, AccountManager.getInstance().getUserName());
            } else {
                PushHelper.resetRetryCount();
            }

        }
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String errorMessage = "onUnbind errorCode: " + errorCode;

        // Only a successful unbind resets the counter; a failed one leaves it as it is.
        if (errorCode == 0) {
            PushHelper.resetRetryCount();
        }
    }

    @Override
    public void onSetTags(Context context, int errorCode, List<String> successTags,
            List<String> failTags, String requestId) {
        String errorMessage = "onSetTags errorCode: " + errorCode;

        if (successTags != null && failTags != null) {
            String successMessage = "onSetTags successTags:" + successTags.toString();
            String failMessage = "onSetTags failTags:" + failTags.toString();
        }
    }

    @Override
    public void onDelTags(Context context, int errorCode, List<String> successTags,
            List<String> failTags, String requestId) {
        String errorMessage = "onDelTags errorCode: " + errorCode;

        if (successTags != null && failTags != null) {
            String successMessage = "onDelTags successTags:" + successTags.toString();
            String failMessage = "onDelTags failTags:" + failTags.toString();

        }

    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
        String errorMessage = "onListTags errorCode: " + errorCode;

        // 获取tag列表成功
        if (tags != null) {
            String tagsMessage = "onListTags tags:" + tags.toString();
            String appTag = PushHelper.getPushTag(context);
            // Either no version tag can be worked out or it is not registered: every listed tag is
            // deleted and the version tag is set, e.g. tags [1.0, 2.0] with app tag 2.1 delete
            // both and set [2.1].
            if (TextUtils.isEmpty(appTag) || !tags.contains(appTag)) {
                // 如果标签不存在，删除该列表里所有tag
                PushHelper.deletePushTags(context, tags);

                // 重新设置tag
                PushHelper.setPushTag(context);
            } else {
                // In this branch the app tag is known to be in the list, so only the size test
                // matters: [2.0, 2.1] with app tag 2.1 deletes just 2.0, while [2.1] alone needs
                // nothing.
                if (tags.size() != 1 || !tags.contains(appTag)) {
                    // list中存在多余的标签，删除不属于该云盘版本的通知标签
                    List<String> otherTags = new ArrayList<String>();
                    for (String tag : tags) {
                        // Compares from appTag, which cannot be empty here, so null entries in the
                        // list are simply collected.
                        if (!appTag.equals(tag)) {
                            otherTags.add(tag);
                        }
                    }

                    PushHelper.deletePushTags(context, otherTags);
                }
            }
        } else {
            // 没有获取到tag列表，直接设置tag
            PushHelper.setPushTag(context);
        }
    }

    @Override
    public void onMessage(Context context, String message, String customContent) {
        // Empty messages or a null context are dropped; otherwise the message and custom content
        // are passed on as the in-app MESSAGE broadcast.
        if (!TextUtils.isEmpty(message) && context != null) {
            String logMessage = "onMessage message: " + message;

            PushHelper.sendMessageBroadcast(context, message, customContent);
        }
    }

    @Override
    public void onNotificationClicked(Context context, String title, String description,
            String customContentString) {
        String logMessage = "onNotificationClicked title: " + title;
    }

    @Override
    public void onNotificationArrived(Context context, String title, String description,
            String customContentString) {
        String logMessage = "onNotificationArrived title: " + title;
    }
}
