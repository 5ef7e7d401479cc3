/*
 * Reply with the details of an invite link that Gson fills from records and timestamp, and that
 * can also be copied through a Parcel. writeToParcel and the Parcel constructor must handle the
 * two fields in the same order, and CREATOR passes rebuilding to GetInviteInfoResponseCreator.
 */
package com.baidu.cloudenterprise.teamadmin.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

public class GetInviteInfoResponse extends Response implements Parcelable {

    private static final String TAG = GetInviteInfoResponse.class.getSimpleName();

    @SerializedName("records")
    public InviteLinkInfo mInviteLinkInfo;

    @SerializedName("timestamp")
    public long mTimestamp;

    /**
     * Reads in the order writeToParcel writes: the nested InviteLinkInfo first, then the long
     * timestamp. Swapping either side would misread the stream.
     */
    public GetInviteInfoResponse(Parcel in) {
        // Passing InviteLinkInfo's class loader lets readParcelable find the nested type's class.
        mInviteLinkInfo = in.readParcelable(InviteLinkInfo.class.getClassLoader());
        mTimestamp = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mInviteLinkInfo, flags);
        dest.writeLong(mTimestamp);
    }

    public static final Creator<GetInviteInfoResponse> CREATOR = new GetInviteInfoResponseCreator();
}
