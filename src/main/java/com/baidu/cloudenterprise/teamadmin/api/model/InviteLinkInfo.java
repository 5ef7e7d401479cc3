package com.baidu.cloudenterprise.teamadmin.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The company's invite link as enterprise/invite/getinfo returns it under records: whether there
 * is one, its short code, when it expires and whether it has. Its parcel layout follows the
 * declared field order.
 */
public class InviteLinkInfo implements Parcelable {

    /* expiry of the link, epoch seconds */
    @SerializedName("expire")
    public long expireTime;

    /* short code of the link */
    @SerializedName("short")
    public String shortLink;

    /* 1 when the company has a link */
    @SerializedName("status")
    public int status;

    /* 1 when the link has expired */
    @SerializedName("is_expire")
    public int isExpire;

    public InviteLinkInfo(Parcel in) {
        expireTime = in.readLong();
        shortLink = in.readString();
        status = in.readInt();
        isExpire = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(expireTime);
        dest.writeString(shortLink);
        dest.writeInt(status);
        dest.writeInt(isExpire);
    }

    public static final Creator<InviteLinkInfo> CREATOR = new InviteLinkInfoCreator();
}
