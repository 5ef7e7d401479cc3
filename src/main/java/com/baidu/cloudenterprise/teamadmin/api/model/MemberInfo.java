package com.baidu.cloudenterprise.teamadmin.api.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MemberInfo implements Parcelable {

    @SerializedName("uk")
    public long uk;

    @SerializedName("phone")
    public String phone;

    @SerializedName("uname")
    public String name;

    @SerializedName("email")
    public String email;

    @SerializedName("user_status")
    public int userStatus;

    @SerializedName("role")
    public int role;

    @SerializedName("cid")
    public String cloudId;

    @SerializedName("userkey")
    public String account;

    @SerializedName("quota")
    public long quota;

    /**
     * Used space in GB, set from the quota reply. Has no SerializedName, so Gson matches it by its
     * own field name.
     */
    public float usedQuota;

    /**
     * Order must match writeToParcel, which begins with cloudId rather than the first declared
     * field, uk.
     */
    public MemberInfo(Parcel parcelIn) {
        cloudId = parcelIn.readString();
        uk = parcelIn.readLong();
        phone = parcelIn.readString();
        name = parcelIn.readString();
        email = parcelIn.readString();
        userStatus = parcelIn.readInt();
        role = parcelIn.readInt();
        account = parcelIn.readString();
        quota = parcelIn.readLong();
        usedQuota = parcelIn.readFloat();
    }

    public MemberInfo() {

    }

    /**
     * Column names differ from the JSON keys: status fills userStatus, and account holds what the
     * JSON calls userkey. cloudId, quota and usedQuota are not read and keep their current values.
     */
    public void readFromCursor(Cursor cursor) {
        uk = cursor.getLong(cursor.getColumnIndex("uk"));
        phone = cursor.getString(cursor.getColumnIndex("phone"));
        name = cursor.getString(cursor.getColumnIndex("uname"));
        email = cursor.getString(cursor.getColumnIndex("email"));
        userStatus = cursor.getInt(cursor.getColumnIndex("status"));
        role = cursor.getInt(cursor.getColumnIndex("role"));
        account = cursor.getString(cursor.getColumnIndex("account"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cloudId);
        dest.writeLong(uk);
        dest.writeString(phone);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeInt(userStatus);
        dest.writeInt(role);
        dest.writeString(account);
        dest.writeLong(quota);
        dest.writeFloat(usedQuota);
    }

    public static final Creator<MemberInfo> CREATOR = new MemberInfoCreator();
}
