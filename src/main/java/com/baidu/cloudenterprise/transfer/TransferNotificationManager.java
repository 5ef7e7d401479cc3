/*
 * Turns periodic transfer progress reports into status bar notification messages.
 * onTransferNotification picks a done notification when transfers should pause for the network or
 * nothing is running or waiting, and a progress notification otherwise. It returns true only in
 * the done case. Both builders map type 0 to upload and 1 to download, choose a message id, format
 * texts from string resources, and post a Message with a Bundle to TransferNotificationHandler.
 * The progress path refreshes the cached rate text at most once a second, and the done path clears
 * it.
 */
package com.baidu.cloudenterprise.transfer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.CloudApplication;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.utils.WifiDownloadConfig;
import com.baidu.cloudenterprise.kernel.device.network.NetworkUtils;
import com.baidu.cloudenterprise.kernel.util.FileSizeUtil;
import com.baidu.cloudenterprise.transfer.task.notification.OnTransferNotificationListener;
import com.baidu.cloudenterprise.wifionly.FlowAlertDialogManager;

import java.text.MessageFormat;

/**
 * 包含传输任务的通知管理器。该管理器负责构建通知信息，发送指定类型的通知。
 *
 */
public class TransferNotificationManager implements OnTransferNotificationListener {

    /**
     * Receives every Message built below: what holds the notification id and the data Bundle holds
     * the texts.
     */
    private final Handler handler = new TransferNotificationHandler(this);

    /**
     * Time in ms of the last rate text refresh. A value of 0 forces a refresh on the next progress
     * update, which is why the done path resets it.
     */
    private long lastRateUpdateTime;
    /**
     * Cached speed string reused between refreshes, so the rate shown changes at most once per
     * second instead of on every report.
     */
    private String rateText;

    @Override
    public boolean onTransferNotification(long rate, double percent, int total, int waitCount, int finishCount, int cancelCount, int type, boolean isExpanded) {
        // For example, total 0 with waitCount 0 takes the done path even on a good network, while
        // total 2 on a usable network shows progress. The boolean tells the caller which path ran.
        if (shouldPauseForNetwork() || (waitCount == 0 && total == 0)) {
            showDoneNotification(type, finishCount, cancelCount);
            FlowAlertDialogManager.getInstance().resetDialogActive();
            return true;
        } else {
            // taskCount sums every state. For example, total 1, wait 0, finish 2 and cancel 0 give
            // 4, which keeps the single-task title out once other tasks have finished.
            showProgressNotification(type, rate, percent, total, waitCount,
                    total + waitCount + finishCount + cancelCount, isExpanded);
            return false;
        }
    }

    /**
     * 判断任务是否需要暂停。包含两部分判断：
     * <ul>
     * <li>网络未联通，暂停</li>
     * <li>Wifi下载设置打开时，若未连接Wifi，则暂停</li>
     * </ul>
     *
     * @return true：需要暂停，false：不需要暂停
     */
    private boolean shouldPauseForNetwork() {
        // && binds tighter than ||, so this reads: no network, or Wi-Fi-only downloading is on and
        // the current network is not Wi-Fi.
        return !NetworkUtils.isNetworkAvailable(BaseApplication.getContext())
                || WifiDownloadConfig.getDownloadAtWifi() && !NetworkUtils.isWifi(BaseApplication.getContext());
    }

    private void showProgressNotification(int type, long rate, double percent, int total, int waitCount, int taskCount, boolean isExpand) {
        Context context = CloudApplication.getContext();

        int tipId;
        String typeText;

        // Types other than 0 and 1 return without posting anything.
        switch (type) {
            case 0:
                tipId = 1001;
                typeText = context.getString(R.string.statusbar_text_transfer_type_upload);
                break;
            case 1:
                tipId = 1002;
                typeText = context.getString(R.string.statusbar_text_transfer_type_download);
                break;
            default:
                return;
        }

        long now = System.currentTimeMillis();
        // The comparison is strict, so with lastRateUpdateTime at 0 the first call refreshes. A
        // call 600 ms after a refresh reuses the cached rateText.
        if (now - lastRateUpdateTime > 1000) {
            lastRateUpdateTime = now;
            rateText = MessageFormat.format(context.getString(R.string.formatter_rate),
                    FileSizeUtil.formatFileSize(rate));
        }

        // percent is rounded to one decimal in the default locale, for example 42.36 becomes 42.4.
        String percentText = MessageFormat.format(BaseApplication.getContext().getString(R.string.formatter_percent),
                String.format("%.1f", percent));
        String contentTitle;
        // The single-task title needs exactly one running task and none waiting, finished or
        // cancelled. Otherwise the multi title counts running plus waiting, so total 2 and
        // waitCount 3 show 5.
        if (total == 1 && waitCount == 0 && taskCount == 1) {
            contentTitle = MessageFormat
                    .format(context.getString(R.string.statusbar_title_transfering_one), typeText, percentText);
        } else {
            int count = total + waitCount;
            contentTitle = MessageFormat.format(context.getString(R.string.statusbar_title_transfering_multi),
                    typeText, count, percentText);
        }

        sendNotificationMessage(tipId, contentTitle,
                MessageFormat.format(context.getString(R.string.statusbar_text_transfering), rateText), isExpand);
    }

    private void showDoneNotification(int type, int finishCount, int cancelCount) {
        Context context = BaseApplication.getContext();
        int tipId;
        String typeText;

        switch (type) {
            case 0:
                tipId = 1003;
                typeText = context.getString(R.string.statusbar_text_transfer_type_upload);
                break;
            case 1:
                tipId = 1004;
                typeText = context.getString(R.string.statusbar_text_transfer_type_download);
                break;
            default:
                return;
        }

        MessageFormat.format("Task list type:{0}, Success count:{1}, Failed count:{2}", type, finishCount, cancelCount);

        String contentText;
        // Four texts: empty when both counts are 0, all failed, all succeeded, or mixed with both
        // counts.
        if (finishCount == 0 && cancelCount == 0) {
            contentText = "";
        } else if (finishCount == 0) {
            contentText = MessageFormat.format(context.getString(R.string.statusbar_text_transfer_done_all_failed),
                    typeText, cancelCount);
        } else if (cancelCount == 0) {
            contentText = MessageFormat.format(context.getString(R.string.statusbar_text_transfer_done_all_success),
                    typeText, finishCount);
        } else {
            contentText = MessageFormat.format(
                    context.getString(R.string.statusbar_text_transfer_done_not_all_sucess), typeText,
                    finishCount, cancelCount);
        }
        // cancelCount travels under the failed_count key.
        sendDoneMessage(tipId, contentText, cancelCount);
        // FinishTaskReceiver shows the finished indicator and remembers the page of this type.
        if (finishCount > 0) {
            Intent finished = new Intent("com.baidu.netdisk.ACTION_NEW_FINISH_TASK");
            // The receiver gets the same type value, 0 or 1, that chose the text above.
            finished.putExtra("type_key", type);
            LocalBroadcastManager.getInstance(context).sendBroadcast(finished);
        }
        // Clearing the cache makes the next progress notification rebuild rateText at once rather
        // than show the previous batch's speed.
        lastRateUpdateTime = 0;
        rateText = null;
    }

    private void sendNotificationMessage(final int notifyType, final String contentTitle, final String contentText,
                                         final boolean isExpand) {
        // A fresh Message per call. Ids 1001 and 1002 come from the progress path, while 1003 and
        // 1004 come from the done path.
        Message msg = new Message();
        msg.what = notifyType;
        Bundle bundle = new Bundle();
        bundle.putString("content_title", contentTitle);
        bundle.putString("content_text", contentText);
        // isExpand travels under show_increase_icon.
        bundle.putBoolean("show_increase_icon", isExpand);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    private void sendDoneMessage(final int notifyType, final String contentText, int failedCount) {
        Message msg = new Message();
        msg.what = notifyType;
        Bundle bundle = new Bundle();
        // Done messages carry no content_title, only the text and the failed count.
        bundle.putString("content_text", contentText);
        bundle.putInt("failed_count", failedCount);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
