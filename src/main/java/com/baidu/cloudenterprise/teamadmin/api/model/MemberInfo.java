package com.baidu.cloudenterprise.teamadmin.api.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MemberInfo implements Parcelable {

    @SerializedName("uk")
    public long userId;

    @SerializedName("phone")
    public String phone;

    @SerializedName("uname")
    public String userName;

    @SerializedName("email")
    public String email;

    @SerializedName("user_status")
    public int userStatus;

    @SerializedName("role")
    public int role;

    @SerializedName("cid")
    public String cloudId;

    @SerializedName("userkey")
    public String userKey;

    @SerializedName("quota")
    public long quota;

    /**
     * Has no SerializedName, so Gson matches it by its own field name.
     */
    public float ratio;

    /**
     * Order must match writeToParcel, which begins with cloudId rather than the first declared
     * field, userId.
     */
    public MemberInfo(Parcel parcelIn) {
        cloudId = parcelIn.readString();
        userId = parcelIn.readLong();
        phone = parcelIn.readString();
        userName = parcelIn.readString();
        email = parcelIn.readString();
        userStatus = parcelIn.readInt();
        role = parcelIn.readInt();
        userKey = parcelIn.readString();
        quota = parcelIn.readLong();
        ratio = parcelIn.readFloat();
    }

    public MemberInfo() {

    }

    /**
     * Column names differ from the JSON keys: status fills userStatus and account fills userKey.
     * cloudId, quota and ratio are not read and keep their current values.
     */
    public void readFromCursor(Cursor cursor) {
        userId = cursor.getLong(cursor.getColumnIndex("uk"));
        phone = cursor.getString(cursor.getColumnIndex("phone"));
        userName = cursor.getString(cursor.getColumnIndex("uname"));
        email = cursor.getString(cursor.getColumnIndex("email"));
        userStatus = cursor.getInt(cursor.getColumnIndex("status"));
        role = cursor.getInt(cursor.getColumnIndex("role"));
        userKey = cursor.getString(cursor.getColumnIndex("account"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cloudId);
        dest.writeLong(userId);
        dest.writeString(phone);
        dest.writeString(userName);
        dest.writeString(email);
        dest.writeInt(userStatus);
        dest.writeInt(role);
        dest.writeString(userKey);
        dest.writeLong(quota);
        dest.writeFloat(ratio);
    }

    public static final Creator<MemberInfo> CREATOR = new MemberInfoCreator();
}
