/*
 * Server reply for one page of the notice list: the raw notices plus has_more, an int flag for
 * further pages.
 */
package com.baidu.cloudenterprise.message.api.model;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListNoticeResponse extends Response {
    @SerializedName("list")
    public List<MessageInfoBean> mNoticeInfoList;

    @SerializedName("has_more")
    public int mHasMore;
}
