/*
 * Describes one group with its parent, owning cloud, status, and member and subgroup counts. Gson
 * fills it from the JSON keys, and it can also be copied through a Parcel. The Parcel constructor
 * and writeToParcel handle the nine fields in one fixed order, and CREATOR passes rebuilding to
 * GroupBeanCreator.
 */
package com.baidu.cloudenterprise.teamadmin.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GroupBean implements Parcelable {

    /* 群组id */
    @SerializedName("gid")
    public long groupId;

    /* 群组名称 */
    @SerializedName("name")
    public String groupName;

    /* 父群组id */
    @SerializedName("parent_id")
    public long parentId;

    /* 父群组路径 */
    @SerializedName("parent_path")
    public String parentPath;

    /* 所属企业cloud id */
    @SerializedName("cid")
    public long cloudId;

    /* 群组状态 */
    @SerializedName("status")
    public int status;

    /* 群组下人员个数（递归） */
    @SerializedName("member_count_iter")
    public int memberCountIter;

    /* 子群组个数 */
    @SerializedName("subgroup_count")
    public int subgroupCount;

    /* 群组下人员个数 */
    @SerializedName("member_count")
    public int memberCount;

    /**
     * Reads the nine fields in exactly the order writeToParcel writes them, with longs, strings
     * and ints mixed in between. Reordering either side shifts every later value.
     */
    public GroupBean(Parcel in) {
        groupId = in.readLong();
        groupName = in.readString();
        parentId = in.readLong();
        parentPath = in.readString();
        cloudId = in.readLong();
        status = in.readInt();
        // The recursive member count comes before subgroupCount and the direct memberCount,
        // matching the order in writeToParcel.
        memberCountIter = in.readInt();
        subgroupCount = in.readInt();
        memberCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(groupId);
        dest.writeString(groupName);
        dest.writeLong(parentId);
        dest.writeString(parentPath);
        dest.writeLong(cloudId);
        dest.writeInt(status);
        dest.writeInt(memberCountIter);
        dest.writeInt(subgroupCount);
        dest.writeInt(memberCount);
    }

    public static final Creator<GroupBean> CREATOR = new GroupBeanCreator();
}
