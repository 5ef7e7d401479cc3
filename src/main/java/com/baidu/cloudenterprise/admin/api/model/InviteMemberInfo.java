/*
 * Describes one invitation record, filled by Gson from JSON keys, from a Parcel, or from a
 * database row through loadFromCursor. writeToParcel and the Parcel constructor share one fixed
 * field order: seven strings, then the status int, the ctime and mtime longs and the errno int.
 * Adding a field therefore means changing both methods in step.
 */
package com.baidu.cloudenterprise.admin.api.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class InviteMemberInfo implements Parcelable {

	@SerializedName("id")
	public String id;

	@SerializedName("cid")
	public String cid;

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
	public long ctime;

	@SerializedName("mtime")
	public long mtime;

	@SerializedName("errno")
	public int errno;
	
	public InviteMemberInfo() {
	}

	/**
	 * Reading out of writeToParcel's order would shift every later value into the wrong field.
	 */
	public InviteMemberInfo(Parcel source) {
		id = source.readString();
		cid = source.readString();
		email = source.readString();
		passportUname = source.readString();
		enterpriseUname = source.readString();
		reason = source.readString();
		phone = source.readString();
		status = source.readInt();
		ctime = source.readLong();
		mtime = source.readLong();
		errno = source.readInt();
	}

	public static final Creator<InviteMemberInfo> CREATOR = new Creator<InviteMemberInfo>() {

		@Override
		public InviteMemberInfo createFromParcel(Parcel source) {
			return new InviteMemberInfo(source);
		}

		@Override
		public InviteMemberInfo[] newArray(int size) {
			return new InviteMemberInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(cid);
		dest.writeString(email);
		dest.writeString(passportUname);
		dest.writeString(enterpriseUname);
		dest.writeString(reason);
		dest.writeString(phone);
		dest.writeInt(status);
		dest.writeLong(ctime);
		dest.writeLong(mtime);
		dest.writeInt(errno);
	}

	/**
	 * Reads the cursor's current row only, so the cursor must already be positioned on a row; id
	 * comes from the member_id column, and errno is left untouched because no column supplies it.
	 * getColumnIndex returns -1 for a column absent from the projection, so every column named
	 * here must be queried.
	 */
	public void loadFromCursor(Cursor cursor) {
		id = cursor.getString(cursor
				.getColumnIndex("member_id"));
		cid = cursor
				.getString(cursor
						.getColumnIndex("cid"));
		email = cursor
				.getString(cursor
						.getColumnIndex("email"));
		passportUname = cursor
				.getString(cursor
						.getColumnIndex("passport_uname"));
		enterpriseUname = cursor
				.getString(cursor
						.getColumnIndex("enterprise_uname"));
		reason = cursor
				.getString(cursor
						.getColumnIndex("reason"));
		phone = cursor
				.getString(cursor
						.getColumnIndex("phone"));
		status = cursor
				.getInt(cursor
						.getColumnIndex("status"));
		ctime = cursor
				.getLong(cursor
						.getColumnIndex("ctime"));
		mtime = cursor
				.getLong(cursor
						.getColumnIndex("mtime"));
	}
}
