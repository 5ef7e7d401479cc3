package com.baidu.cloudenterprise.device.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The answer to a device bind: only the common fields. Like DeviceRegisterResponse, only
 * requestId is parcelled; errorCode and errorMsg come back as 0 and null.
 */
public class DeviceBindResponse extends DeviceResponse implements Parcelable {

    public DeviceBindResponse() {
    }

    public DeviceBindResponse(final Parcel in) {
        requestId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(requestId);
    }

    public static final Creator<DeviceBindResponse> CREATOR =
            new Creator<DeviceBindResponse>() {
                @Override
                public DeviceBindResponse[] newArray(int size) {
                    return new DeviceBindResponse[size];
                }

                @Override
                public DeviceBindResponse createFromParcel(Parcel source) {
                    return new DeviceBindResponse(source);
                }
            };
}
