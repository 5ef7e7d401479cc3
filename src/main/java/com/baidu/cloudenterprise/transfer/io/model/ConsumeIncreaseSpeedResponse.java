/*
 * Carries the timestamp, token and ent_expire values of a server reply. Gson fills the three
 * serialized fields from the JSON body, and the Parcel constructor with writeToParcel lets the
 * same object be passed between Android components. The parcel holds only the three fields
 * declared here, written and read in the same order.
 */
package com.baidu.cloudenterprise.transfer.io.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

public class ConsumeIncreaseSpeedResponse extends Response implements Parcelable {
    private static final String TAG = "ConsumeIncreaseSpeedResponse";

    @Override
    public int describeContents() {

        return 0;
    }

    /**
     * Android finds this field by its exact name CREATOR when rebuilding instances from a Parcel,
     * so the name and the public static modifiers must stay.
     */
    public static final Parcelable.Creator<ConsumeIncreaseSpeedResponse> CREATOR = new Parcelable.Creator<ConsumeIncreaseSpeedResponse>() {

        @Override
        public ConsumeIncreaseSpeedResponse[] newArray(int size) {
            return new ConsumeIncreaseSpeedResponse[size];
        }

        @Override
        public ConsumeIncreaseSpeedResponse createFromParcel(Parcel source) {
            return new ConsumeIncreaseSpeedResponse(source);
        }

    };

    @SerializedName("timestamp")
    public long mTimestamp;

    @SerializedName("token")
    public String mToken;

    @SerializedName("ent_expire")
    public int mEntExpire;

    /**
     * Gson uses this no-argument constructor when it builds the object from JSON.
     */
    public ConsumeIncreaseSpeedResponse() {

    }

    /**
     * Reads long, string, int in exactly the order writeToParcel writes them; changing one side
     * alone shifts every later value.
     */
    public ConsumeIncreaseSpeedResponse(Parcel parcel) {
        mTimestamp = parcel.readLong();
        mToken = parcel.readString();
        mEntExpire = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(mTimestamp);
        dest.writeString(mToken);
        dest.writeInt(mEntExpire);
    }

    @Override
    public String toString() {
        return ("[mTimestamp:" + mTimestamp + " mToken:" + mToken + "]");
    }
}
