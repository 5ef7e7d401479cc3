/*
 * Member record fields sent inside a member-change notice. Group ids and names come as separate
 * lists, one pair for groups joined and one for groups left. ChangeMemberInfoBean reads only the
 * name lists, the name, the phone and the quota.
 */
package com.baidu.cloudenterprise.message.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MemberInfoBean {

    @SerializedName("cid")
    public String mCid;

    @SerializedName("role")
    public int mRole;

    /**
     * 员工姓名,没有将为空
     */
    @SerializedName("uname")
    public String mUname;

    /**
     * 员工手机,没有将为空
     */
    @SerializedName("phone")
    public String mPhone;

    /**
     * 网盘容量
     */
    @SerializedName("quota")
    public long mQuota;

    /**
     * 操作管理员
     */
    @SerializedName("op_uid")
    public String mOpUid;

    @SerializedName("uid")
    public String mUid;

    /**
     * 分组ID
     */
    @SerializedName("groups")
    public List<String> mGroups;

    /**
     * 分组名称
     */
    @SerializedName("groups_name")
    public List<String> mGroupsName;

    /**
     * 被移出的分组Id
     */
    @SerializedName("delete_groups")
    public List<String> mDeleteGroups;

    /**
     * 被移出的分组名称
     */
    @SerializedName("delete_groups_name")
    public List<String> mDeleteGroupsName;
}
