/*
 * Describes one invitee record: contact fields, names, a reason, a status, create and modify
 * times, and a per-record error number. It can be filled three ways: by Gson from the JSON keys,
 * from a Parcel through InviteMemberInfoCreator, or from a database Cursor through readFromCursor
 * on an instance made with the empty constructor. Parcel reading and writing share one fixed order
 * of eleven fields.
 */
package com.baidu.cloudenterprise.teamadmin.api.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class InviteMemberInfo implements Parcelable {

    @SerializedName("id")
    public String memberId;

    @SerializedName("cid")
    public String cloudId;

    @SerializedName("email")
    public String email;

    @SerializedName("passport_uname")
    public String passportUname;

    @SerializedName("enterprise_uname")
    public String enterpriseUname;

    @SerializedName("reason")
    public String reason;

    @SerializedName("phone")
    public String phone;

    @SerializedName("status")
    public int status;

    @SerializedName("ctime")
    public long createTime;

    @SerializedName("mtime")
    public long modifyTime;

    @SerializedName("errno")
    public int errno;

    /**
     * Reads seven strings, then status, the two times and errno, matching writeToParcel field for
     * field. Any change must be made on both sides.
     */
    public InviteMemberInfo(Parcel in) {
        memberId = in.readString();
        cloudId = in.readString();
        email = in.readString();
        passportUname = in.readString();
        enterpriseUname = in.readString();
        reason = in.readString();
        phone = in.readString();
        status = in.readInt();
        createTime = in.readLong();
        modifyTime = in.readLong();
        errno = in.readInt();
    }

    /**
     * Leaves every field at its default so that readFromCursor or Gson can fill it.
     */
    public InviteMemberInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(memberId);
        dest.writeString(cloudId);
        dest.writeString(email);
        dest.writeString(passportUname);
        dest.writeString(enterpriseUname);
        dest.writeString(reason);
        dest.writeString(phone);
        dest.writeInt(status);
        dest.writeLong(createTime);
        dest.writeLong(modifyTime);
        dest.writeInt(errno);
    }

    public static final Creator<InviteMemberInfo> CREATOR = new InviteMemberInfoCreator();

    /**
     * Looks up each column by name. The id comes from member_id rather than the JSON key id, and
     * errno is not read, so it keeps its prior value. getColumnIndex returns -1 for a column the
     * cursor lacks.
     */
    public void readFromCursor(Cursor cursor) {
        memberId = cursor.getString(cursor.getColumnIndex("member_id"));
        cloudId = cursor.getString(cursor.getColumnIndex("cid"));
        email = cursor.getString(cursor.getColumnIndex("email"));
        passportUname = cursor.getString(cursor.getColumnIndex("passport_uname"));
        enterpriseUname = cursor.getString(cursor.getColumnIndex("enterprise_uname"));
        reason = cursor.getString(cursor.getColumnIndex("reason"));
        phone = cursor.getString(cursor.getColumnIndex("phone"));
        status = cursor.getInt(cursor.getColumnIndex("status"));
        createTime = cursor.getLong(cursor.getColumnIndex("ctime"));
        modifyTime = cursor.getLong(cursor.getColumnIndex("mtime"));
    }
}
