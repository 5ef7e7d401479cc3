/*
 * Carries a device registration result that Gson fills from snake_case JSON keys, and passes it
 * between Android components as a Parcelable. The parcel holds requestId, deviceId, deviceToken
 * and registerCode in that order, so the Parcel constructor must read them in the same order
 * writeToParcel writes them. errorCode and errorMsg from the parent are not parcelled, so they
 * come back as 0 and null.
 */
package com.baidu.cloudenterprise.device.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DeviceRegisterResponse extends DeviceResponse implements Parcelable {
    private static final String TAG = "DeviceRegisterResponse";
    @SerializedName(value = "device_id")
    public String deviceId;
    @SerializedName(value = "device_token")
    public String deviceToken;
    @SerializedName(value = "register_code")
    public String registerCode;

    public DeviceRegisterResponse() {
    }

    public DeviceRegisterResponse(final Parcel in) {
        requestId = in.readLong();
        deviceId = in.readString();
        deviceToken = in.readString();
        registerCode = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(requestId);
        dest.writeString(deviceId);
        dest.writeString(deviceToken);
        dest.writeString(registerCode);
    }

    /**
     * Android finds this static field by name when it rebuilds instances or arrays from a parcel.
     */
    public static final Creator<DeviceRegisterResponse> CREATOR =
            new Creator<DeviceRegisterResponse>() {
                @Override
                public DeviceRegisterResponse[] newArray(int size) {
                    return new DeviceRegisterResponse[size];
                }

                @Override
                public DeviceRegisterResponse createFromParcel(Parcel source) {
                    return new DeviceRegisterResponse(source);
                }
            };
}
