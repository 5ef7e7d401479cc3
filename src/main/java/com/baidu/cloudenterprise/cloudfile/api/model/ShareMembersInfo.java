/*
 * Describes one share member entry, with user fields, group fields, an oper value, a modify time
 * and a member count. Gson fills it from a records entry, and it moves through Android parcels
 * with ShareMembersInfoCreator calling the parcel constructor.
 */
package com.baidu.cloudenterprise.cloudfile.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ShareMembersInfo implements Parcelable {
    private static final String TAG = "ShareMembersInfo";
    @SerializedName("uk")
    public String mUK;
    /**
     * Has no SerializedName, so Gson matches it by its field name unless the Gson instance sets a
     * naming policy.
     */
    public int oper;
    @SerializedName("gid")
    public String mGid;
    @SerializedName("uname")
    public String mUserName;
    @SerializedName("name")
    public String mGroupName;
    @SerializedName("mtime")
    public long mModifyTime;
    @SerializedName("member_count_iter")
    public int mGroupMemberCount;

    public static final Parcelable.Creator<ShareMembersInfo> CREATOR = new ShareMembersInfoCreator();

    /**
     * Reads the four strings, then oper, mtime and member count, in the same order writeToParcel
     * uses; a mismatch would shift every later field.
     */
    public ShareMembersInfo(Parcel in) {
        mUK = in.readString();
        mGid = in.readString();
        mUserName = in.readString();
        mGroupName = in.readString();
        oper = in.readInt();
        mModifyTime = in.readLong();
        mGroupMemberCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are allowed here, because Parcel.writeString accepts null and readString
        // returns it.
        dest.writeString(mUK);
        dest.writeString(mGid);
        dest.writeString(mUserName);
        dest.writeString(mGroupName);
        dest.writeInt(oper);
        dest.writeLong(mModifyTime);
        dest.writeInt(mGroupMemberCount);
    }
}
