/*
 * Supplies the Parcelable factory behind ShareMembersInfo.CREATOR, rebuilding each entry through
 * the parcel constructor and sizing arrays whose slots start null.
 */
package com.baidu.cloudenterprise.cloudfile.api.model;

import android.os.Parcel;
import android.os.Parcelable;

final class ShareMembersInfoCreator implements Parcelable.Creator<ShareMembersInfo> {

    @Override
    public ShareMembersInfo createFromParcel(Parcel in) {
        return new ShareMembersInfo(in);
    }

    @Override
    public ShareMembersInfo[] newArray(int size) {
        return new ShareMembersInfo[size];
    }
}
