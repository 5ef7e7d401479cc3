/*
 * Maps a message's JSON fields through Gson and builds display text from the file name list:
 * getShowMessage picks a plural or singular string resource by the list size, fills it in, and
 * returns a MessageShowBean or null.
 */
package com.baidu.cloudenterprise.message.api.model;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.base.StringIds;
import com.baidu.cloudenterprise.kernel.util.CollectionUtil;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 管理员禁止分享外链类型消息
 * 
 */
public class ShareLinkByMisBean {
    /**
     * 分享ID
     */
    @SerializedName("sid")
    public long mShareId;

    /**
     * 分享URL
     */
    @SerializedName("surl")
    public String mShareUrl;

    /**
     * 文件名称
     */
    @SerializedName("file_name")
    public List<String> mFileNameList;

    /**
     * 通知类型
     */
    @SerializedName("notice_stype")
    public int mNoticeStype;

    /**
     * 结果
     */
    @SerializedName("result")
    public int mResult;

    /**
     * @category 将当前对象中的数据转换为显示对象
     */
    public MessageShowBean getShowMessage() {
        // Stays null when the file name list is null or empty, so callers must expect no bean.
        MessageShowBean showBean = null;
        if (!CollectionUtil.isEmpty(mFileNameList)) {
            int size = mFileNameList.size();
            showBean = new MessageShowBean();

            // Example: the names [a.doc, b.pdf, c.txt] fill the plural resource with a.doc and 3,
            // while a single name fills the singular resource with only that name. Only
            // mNoticeContent is set on the bean.
            if (size > 1) {
                /* 多个 */
                showBean.mNoticeContent = String
                        .format(BaseApplication.getInstance().getString(StringIds.share_links_mis),
                                mFileNameList.get(0), size);
            }
            else {
                /* 一个 */
                showBean.mNoticeContent =
                        String.format(BaseApplication.getInstance().getString(StringIds.share_link_mis),
                                mFileNameList.get(0));
            }
        }

        return showBean;
    }
}
