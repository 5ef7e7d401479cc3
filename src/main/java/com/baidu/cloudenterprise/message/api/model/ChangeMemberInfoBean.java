/*
 * Describes a change to the member's record (name, phone, quota, groups) as one display sentence.
 * getShowMessage counts which of name, phone and quota changed and builds a comma-joined list of
 * their labels. A group change is added to that count only when at least one of the three is
 * present. Several items give a generic changed-your-info sentence ending in the label list, and
 * one item gives that item's own sentence with its new value. Group-only changes list the joined
 * and left groups through buildGroupsInfo, which caps each list at GROUP_SIZE_LIMIT names.
 */
package com.baidu.cloudenterprise.message.api.model;

import android.text.TextUtils;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.base.StringIds;
import com.baidu.cloudenterprise.kernel.util.CollectionUtil;
import com.baidu.cloudenterprise.kernel.util.FileSizeUtil;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChangeMemberInfoBean {

    /**
     * Most group names listed before the rest are summarized by the move_more_groups text.
     */
    private static final int GROUP_SIZE_LIMIT = 5;

    @SerializedName("uk")
    public long mUk;

    @SerializedName("uname")
    public String mUname;

    @SerializedName("info")
    public MemberInfoBean mInfo;

    @SerializedName("notice_stype")
    public int mNoticeStype;

    /**
     * 1、只变更成员名称、手机或容量中的一项：显示变更后的内容
     * 2、变更多项（含分组）：合并显示所变更的信息项
     * 3、只变更成员分组：显示加入和离开的分组名称
     */
    public MessageShowBean getShowMessage() {
        MessageShowBean msgBean = null;
        // A notice without an info object yields null.
        if (mInfo != null) {
            String format = "";
            String info = "";
            int infoNum = 0;
            int content = 0;

            // Each of the three checks overwrites content and info, so when exactly one item
            // changed they hold that item's sentence id and value; with more items they are not
            // used.
            if (!TextUtils.isEmpty(mInfo.mUname)) {
                content = StringIds.change_your_uname;
                info = mInfo.mUname;
                format = BaseApplication.getInstance().getResources()
                        .getString(StringIds.info_name);
                infoNum++;
            }
            if (!TextUtils.isEmpty(mInfo.mPhone)) {
                content = StringIds.change_your_phone;
                info = mInfo.mPhone;
                String tmp = BaseApplication.getInstance().getResources()
                        .getString(StringIds.info_phone);
                if (TextUtils.isEmpty(format)) {
                    format = tmp;
                } else {
                    format = format + "," + tmp;
                }
                infoNum++;
            }
            // A quota of 0 counts as unchanged; a nonzero value is rendered through FileSizeUtil
            // before it is inserted.
            if (0 != mInfo.mQuota) {
                content = StringIds.change_your_quota;
                info = FileSizeUtil.formatFileSizeDetailed(mInfo.mQuota);
                String tmp = BaseApplication.getInstance().getResources()
                        .getString(StringIds.info_quota);
                if (TextUtils.isEmpty(format)) {
                    format = tmp;
                } else {
                    format = format + "," + tmp;
                }
                infoNum++;
            }

            // Example: a changed phone plus groups gives infoNum 2 and the labels phone,group
            // appended after the change_you_info sentence, while only a phone gives infoNum 1 and
            // change_your_phone formatted with the user name and number.
            if (infoNum > 0) {
                if (CollectionUtil.isNotEmpty(mInfo.mGroupsName)
                        || CollectionUtil
                        .isNotEmpty(mInfo.mDeleteGroupsName)) {
                    String tmp = BaseApplication.getInstance().getResources()
                            .getString(StringIds.info_group);
                    if (TextUtils.isEmpty(format)) {
                        format = tmp;
                    } else {
                        format = format + "," + tmp;
                    }
                    infoNum++;
                }
                msgBean = new MessageShowBean();
                if (infoNum > 1) {
                    msgBean.mNoticeContent = String.format(
                            BaseApplication.getInstance()
                                    .getString(StringIds.change_you_info),
                            mUname) + format;
                } else {
                    msgBean.mNoticeContent = String.format(
                            BaseApplication.getInstance().getString(content), mUname,
                            info);
                }
            } else {
                // Group-only path: a bean is always created here, but if both group lists are
                // empty its content stays null.
                msgBean = new MessageShowBean();
                if (CollectionUtil.isNotEmpty(mInfo.mGroupsName)
                        && CollectionUtil.isNotEmpty(mInfo.mDeleteGroupsName)) {
                    // With both lists present, the joined groups are passed before the left groups
                    // into move_from_group_to_group.
                    String joinNames = buildGroupsInfo(mInfo.mGroupsName);
                    String outNames = buildGroupsInfo(mInfo.mDeleteGroupsName);
                    msgBean.mNoticeContent = String.format(
                            BaseApplication.getInstance().getString(
                                    StringIds.move_from_group_to_group), mUname,
                            joinNames, outNames);
                } else if (CollectionUtil.isNotEmpty(mInfo.mGroupsName)) {
                    String names = buildGroupsInfo(mInfo.mGroupsName);
                    msgBean.mNoticeContent = String.format(
                            BaseApplication.getInstance().getString(
                                    StringIds.move_to_group), mUname, names);
                } else if (CollectionUtil
                        .isNotEmpty(mInfo.mDeleteGroupsName)) {
                    String names = buildGroupsInfo(mInfo.mDeleteGroupsName);
                    msgBean.mNoticeContent = String.format(
                            BaseApplication.getInstance().getString(
                                    StringIds.move_from_group), mUname, names);
                }
            }

        }
        return msgBean;
    }

    /**
     * Joins names with "、" and stops after GROUP_SIZE_LIMIT. Example: seven names give the first
     * five, then the move_more_groups text formatted with 5; exactly five names get no such text.
     */
    private String buildGroupsInfo(List<String> list) {
        StringBuilder builder = new StringBuilder();
        int groupsNum = 0;
        for (String groups : list) {
            groupsNum++;
            // The separator goes before every name except the first, so a single name comes back
            // alone.
            if (groupsNum > 1) {
                builder.append("、");
            }
            builder.append(groups);
            if (groupsNum == GROUP_SIZE_LIMIT && list.size() > GROUP_SIZE_LIMIT) {
                // The count given to the format is always GROUP_SIZE_LIMIT here, because groupsNum
                // equals it at this point.
                builder.append(String
                        .format(BaseApplication.getInstance()
                                        .getString(StringIds.move_more_groups),
                                groupsNum));
                break;
            }
        }
        return builder.toString();
    }
}
