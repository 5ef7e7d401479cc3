package com.baidu.cloudenterprise.teamadmin.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One user of a group as enterprise/group/userlist lists it; TeamMemberDb stores it as a user row
 * of the team tree. Its parcel layout follows the declared field order.
 */
public class UserBean implements Parcelable {

    /* cloud id of the company */
    @SerializedName("cid")
    public long cloudId;

    /* user name */
    @SerializedName("uname")
    public String userName;

    /* user status */
    @SerializedName("status")
    public int status;

    /* user id (uk) */
    @SerializedName("uk")
    public long uk;

    public UserBean(Parcel in) {
        cloudId = in.readLong();
        userName = in.readString();
        status = in.readInt();
        uk = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(cloudId);
        dest.writeString(userName);
        dest.writeInt(status);
        dest.writeLong(uk);
    }

    public static final Creator<UserBean> CREATOR = new UserBeanCreator();
}
