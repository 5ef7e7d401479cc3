/*
 * Carries out a chosen share action for the Activity given at construction. Weixin and QQ shares
 * go to a new WeChatShare or TencentShareHelper per call, copying puts text on the clipboard and
 * shows a toast, and SMS sharing opens the messaging screen with a prefilled body. sendFilesSms
 * composes its text from the file list, password and link and then reuses sendSms.
 */
package com.baidu.cloudenterprise.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.cloudfile.model.FileWrapper;
import com.baidu.cloudenterprise.kernel.util.StringUtil;
import com.baidu.cloudenterprise.share.qq.TencentShareHelper;
import com.baidu.cloudenterprise.share2.WeChatShare;
import com.baidu.cloudenterprise.widget.ToastUtils;

import java.util.ArrayList;

public class ShareDispatcher {
    private Activity activity;

    public ShareDispatcher(Activity activity) {
        this.activity = activity;
    }

    /**
     * The files, link, password and timeline flag are passed straight through to WeChatShare.
     */
    public void shareFilesToWeixin(ArrayList<FileWrapper> selectFileInfos, String link, String password, boolean isTimeline) {
        WeChatShare wechat = new WeChatShare();
        String logMsg = "link: " + link;
        wechat.shareFiles(selectFileInfos, link, password, isTimeline);
    }

    public void shareLinkToWeixin(String title, String desc, String link, boolean isTimeline) {
        new WeChatShare().shareWebpage(title, desc, link, isTimeline);
    }

    /**
     * A null or empty imageUrl makes TencentShareHelper fall back to a cached default logo.
     */
    public void shareLinkToQq(String title, String summary, String link, String imageUrl) {
        new TencentShareHelper().shareLink(activity, title, summary, link, imageUrl);
    }

    public void shareFilesToQq(ArrayList<FileWrapper> selectedFiles, String link, String password) {
        new TencentShareHelper().shareFiles(activity, selectedFiles, link, password);
    }

    /**
     * A null share shows the failure toast and leaves the clipboard untouched; an empty string is
     * still copied.
     */
    public void copyLink(String share) {
        String logMsg = "onCopyLink: " + share;
        if (share != null) {
            StringUtil.copyToClipboard("linkurl", share, activity);
            ToastUtils.showToast(R.string.copy_invite_link_success);
        } else {
            ToastUtils.showToast(R.string.copy_invite_link_failed);
        }
    }

    public void sendSms(String share) {
        String logMsg = "onMsgShare: " + share;
        // The smsto: URI carries no number, so the recipient is left for the user to fill in; the
        // text travels in the sms_body extra.
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
        // Starts the messaging screen as a new task and clears activities above it if that screen
        // is already running.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("sms_body", share);
        activity.startActivity(intent);
    }

    public void sendFilesSms(ArrayList<FileWrapper> files, String link, String password) {
        // A null or empty list sends nothing. Only the first file is named; with several, a count
        // follows, e.g. three files with password p1 give 我分享了<first>等3个文件，提取密码：p1，点击链接查看~<link>.
        if (files != null && files.size() != 0) {
            StringBuilder shareMsg = new StringBuilder();
            if (files.size() == 1) {
                // A null or empty password takes the other opening and leaves out the password
                // part.
                if (TextUtils.isEmpty(password)) {
                    shareMsg.append("我使用示例云存储分享了");
                    shareMsg.append(files.get(0).getFileName());
                } else {
                    shareMsg.append("我分享了");
                    shareMsg.append(files.get(0).getFileName());
                    shareMsg.append("，提取密码：");
                    shareMsg.append(password);
                }
            } else {
                if (TextUtils.isEmpty(password)) {
                    shareMsg.append("我使用示例云存储分享了");
                    shareMsg.append(files.get(0).getFileName());
                    shareMsg.append("等");
                    shareMsg.append(files.size());
                    shareMsg.append("个文件");

                } else {
                    shareMsg.append("我分享了");
                    shareMsg.append(files.get(0).getFileName());
                    shareMsg.append("等");
                    shareMsg.append(files.size());
                    shareMsg.append("个文件");
                    shareMsg.append("，提取密码：");
                    shareMsg.append(password);
                }
            }
            // The link follows the closing phrase directly, with no separator.
            shareMsg.append("，点击链接查看~");
            shareMsg.append(link);
            sendSms(shareMsg.toString());
        }
    }
}
