/*
 * Formats a feedback-request notice saying that one or more users asked for a feature a given
 * number of times. feedback_type chooses the feature text. The first name in name_list is shown,
 * and the total user count is added when there is more than one name.
 */
package com.baidu.cloudenterprise.message.api.model;

import android.text.TextUtils;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.base.StringIds;
import com.baidu.cloudenterprise.kernel.util.CollectionUtil;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FeedbackInfoBean {

    /**
     * Feedback types: only 150 is tested, so every other value, 151 included, falls through to the
     * image-search text.
     */
    private static final int REQUEST_DOWNLOAD_SPEED_UP = 150;

    private static final int REQUEST_SEARCH_IMAGE_BY_TEXT = 151;

    @SerializedName("notice_stype")
    public int mNoticeStype;

    @SerializedName("feedback_type")
    public int mFeedbackType;

    @SerializedName("cnt")
    public long mTimes;

    @SerializedName("name_list")
    public List<String> mNameList;

    public MessageShowBean getShowMessage() {
        MessageShowBean msgBean = null;
        // An empty name list gives null, because the sentence needs at least the first user's
        // name.
        if (CollectionUtil.isEmpty(mNameList)) {
            return msgBean;
        }

        String feedbackText = null;
        if (mFeedbackType == REQUEST_DOWNLOAD_SPEED_UP) {
            feedbackText = BaseApplication.getInstance()
                    .getString(StringIds.download_speed_up);
        } else {
            feedbackText = BaseApplication.getInstance().getString(
                    StringIds.search_image_by_text);
        }
        if (TextUtils.isEmpty(feedbackText)) {
            return msgBean;
        }

        int userNum = mNameList.size();
        String shortUName = mNameList.get(0);
        String content;
        msgBean = new MessageShowBean();
        if (userNum > 1) {
            content = BaseApplication.getInstance().getString(
                    StringIds.more_user_request_feedback_info);
            // Example: names [A, B, C] with cnt 4 format as A, 3, 4 and the feature text in the
            // plural sentence.
            msgBean.mNoticeContent = String.format(content, shortUName, userNum,
                    mTimes, feedbackText);
        } else {
            content = BaseApplication.getInstance().getString(
                    StringIds.request_feedback_info);
            msgBean.mNoticeContent = String.format(content, shortUName, mTimes,
                    feedbackText);
        }
        return msgBean;
    }
}
