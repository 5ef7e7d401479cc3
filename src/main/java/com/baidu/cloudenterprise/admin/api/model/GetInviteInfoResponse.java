/*
 * Holds the invite-info reply, an InviteLinkInfo under the records key plus a timestamp, filled by
 * Gson and passable between Android components as a Parcelable. CREATOR rebuilds an instance
 * through the Parcel constructor, which reads fields in the same order writeToParcel writes them.
 */
package com.baidu.cloudenterprise.admin.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

public class GetInviteInfoResponse extends Response implements Parcelable {

    private static final String TAG = "GetInviteInfoResponse";

    @SerializedName("records")
    public InviteLinkInfo mInviteLinkInfo;

    @SerializedName("timestamp")
    public long mTimestamp;

    public static final Creator<GetInviteInfoResponse> CREATOR =
            new Creator<GetInviteInfoResponse>() {

                @Override
                public GetInviteInfoResponse createFromParcel(android.os.Parcel source) {
                    return new GetInviteInfoResponse(source);
                }

                @Override
                public GetInviteInfoResponse[] newArray(int size) {
                    return new GetInviteInfoResponse[size];
                }

            };

    /**
     * Fields must be read in writeToParcel's order, the InviteLinkInfo first and then the
     * timestamp long; fields inherited from Response are not carried through the parcel.
     */
    public GetInviteInfoResponse(Parcel source) {
        mInviteLinkInfo = source.readParcelable(InviteLinkInfo.class.getClassLoader());
        mTimestamp = source.readLong();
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

}
