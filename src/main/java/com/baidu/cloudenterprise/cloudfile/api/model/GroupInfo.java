/*
 * Describes a group read from JSON by Gson and passed between Android components as a Parcelable,
 * with GroupInfoCreator rebuilding it.
 */
package com.baidu.cloudenterprise.cloudfile.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GroupInfo implements Parcelable {
    private static final String TAG = "GroupInfo";
    @SerializedName("gid")
    private long groupId;
    @SerializedName("name")
    private String groupName;
    @SerializedName("group_count")
    private int groupCount;

    public static final Parcelable.Creator<GroupInfo> CREATOR = new GroupInfoCreator();

    /**
     * Reads count, then id, then name, the exact order writeToParcel writes them; changing one
     * side alone would scramble the fields.
     */
    public GroupInfo(Parcel in) {
        groupCount = in.readInt();
        groupId = in.readLong();
        groupName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must stay in step with the parcel constructor.
        dest.writeInt(groupCount);
        dest.writeLong(groupId);
        dest.writeString(groupName);
    }
}
