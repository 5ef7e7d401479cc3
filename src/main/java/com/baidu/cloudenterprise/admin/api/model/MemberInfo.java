/*
 * Describes one enterprise member, filled by Gson from JSON, from a Parcel, or from a database row
 * through loadFromCursor. writeToParcel and the Parcel constructor use one fixed order ending with
 * quota and usageRatio, so both must change together.
 */
package com.baidu.cloudenterprise.admin.api.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MemberInfo implements Parcelable {

	@SerializedName("cid")
	public String cid;

	@SerializedName("uk")
	public long uk;

	@SerializedName("phone")
	public String phone;

	@SerializedName("uname")
	public String uname;

	@SerializedName("email")
	public String email;

	@SerializedName("user_status")
	public int userStatus;

	@SerializedName("role")
	public int role;

	@SerializedName("userkey")
	public String userkey;

	@SerializedName("quota")
	public long quota;

	/**
	 * Has no SerializedName annotation, so Gson matches it only under the key usageRatio; it still
	 * travels through parcels.
	 */
	public float usageRatio;

	public MemberInfo() {
	}

	public MemberInfo(Parcel source) {
		cid = source.readString();
		uk = source.readLong();
		phone = source.readString();
		uname = source.readString();
		email = source.readString();
		userStatus = source.readInt();
		role = source.readInt();
		userkey = source.readString();
		quota = source.readLong();
		usageRatio = source.readFloat();
	}

	public static final Creator<MemberInfo> CREATOR = new Creator<MemberInfo>() {

		@Override
		public MemberInfo createFromParcel(Parcel source) {
			return new MemberInfo(source);
		}

		@Override
		public MemberInfo[] newArray(int size) {
			return new MemberInfo[size];
		}
	};

	/**
	 * Row column names differ from the JSON keys: userStatus comes from status and userkey from
	 * account. cid, quota and usageRatio are not set here and keep whatever the object already
	 * held, zero or null on a new instance.
	 */
	public void loadFromCursor(Cursor cursor) {
		uk = cursor
				.getLong(cursor
						.getColumnIndex("uk"));
		phone = cursor
				.getString(cursor
						.getColumnIndex("phone"));
		uname = cursor
				.getString(cursor
						.getColumnIndex("uname"));
		email = cursor
				.getString(cursor
						.getColumnIndex("email"));
		userStatus = cursor
				.getInt(cursor
						.getColumnIndex("status"));
		role = cursor
				.getInt(cursor
						.getColumnIndex("role"));
		userkey = cursor
				.getString(cursor
						.getColumnIndex("account"));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cid);
		dest.writeLong(uk);
		dest.writeString(phone);
		dest.writeString(uname);
		dest.writeString(email);
		dest.writeInt(userStatus);
		dest.writeInt(role);
		dest.writeString(userkey);
		dest.writeLong(quota);
		dest.writeFloat(usageRatio);
	}

}
