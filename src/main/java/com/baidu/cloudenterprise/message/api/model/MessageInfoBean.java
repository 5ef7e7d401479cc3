/*
 * One raw notice from the list response: its id, creation time, read flag, type, priority and
 * content string.
 */
package com.baidu.cloudenterprise.message.api.model;

import com.google.gson.annotations.SerializedName;

public class MessageInfoBean {
    @SerializedName("msg_id")
    public String mMsgId;

    @SerializedName("ctime")
    public long mCTime;

    @SerializedName("content")
    public String mContent;

    @SerializedName("is_read")
    public int mIsRead;

    @SerializedName("type")
    public int mType;

    @SerializedName("priority")
    public int mPriority;
}
