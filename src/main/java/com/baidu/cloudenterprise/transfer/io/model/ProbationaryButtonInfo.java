/*
 * Groups three nested ProbationaryIncrdetail objects, read from the JSON keys before_incr, incring
 * and after_incr, and carries them across Android components through a Parcel. Each nested object
 * goes through writeParcelable and readParcelable, so its own CREATOR rebuilds it on the reading
 * side.
 */
package com.baidu.cloudenterprise.transfer.io.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ProbationaryButtonInfo implements Parcelable {
    private static final String TAG = "ProbationaryButtonInfo";

    @Override
    public int describeContents() {

        return 0;
    }

    /**
     * Android looks up this public static CREATOR field by name to unparcel instances.
     */
    public static final Parcelable.Creator<ProbationaryButtonInfo> CREATOR = new Parcelable.Creator<ProbationaryButtonInfo>() {

        @Override
        public ProbationaryButtonInfo[] newArray(int size) {
            return new ProbationaryButtonInfo[size];
        }

        @Override
        public ProbationaryButtonInfo createFromParcel(Parcel source) {
            return new ProbationaryButtonInfo(source);
        }

    };

    @SerializedName("before_incr")
    public ProbationaryIncrdetail mBeforeIncr;

    @SerializedName("incring")
    public ProbationaryIncrdetail mIncring;

    @SerializedName("after_incr")
    public ProbationaryIncrdetail mAfterIncr;

    /**
     * Reads the three objects in the order writeToParcel writes them; readParcelable is given the
     * class loader of ProbationaryIncrdetail so it can resolve the class name stored in the
     * parcel.
     */
    public ProbationaryButtonInfo(Parcel parcel) {
        mBeforeIncr = parcel.readParcelable(ProbationaryIncrdetail.class.getClassLoader());
        mIncring = parcel.readParcelable(ProbationaryIncrdetail.class.getClassLoader());
        mAfterIncr = parcel.readParcelable(ProbationaryIncrdetail.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // writeParcelable stores the class name before the contents, so a null field is written as
        // null and comes back as null.
        dest.writeParcelable(mBeforeIncr, flags);
        dest.writeParcelable(mIncring, flags);
        dest.writeParcelable(mAfterIncr, flags);
    }

    @Override
    public String toString() {
        return ("[mBeforeIncr:" + mBeforeIncr + "mIncring:" + mIncring + " mAfterIncr:" + mAfterIncr + "]");
    }
}
