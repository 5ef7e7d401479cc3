/*
 * Holds three texts, each filled from the JSON key named in its annotation and carried between
 * components as a Parcel. writeToParcel writes the fields in declared order, and CREATOR rebuilds
 * instances from that data through the Parcel constructor.
 */
package com.baidu.cloudenterprise.transfer.io.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The texts of one stage of the download speed-up trial.
 */
public class ProbationaryIncrdetail implements Parcelable {

    /**
     * Android finds this factory by its public static name CREATOR when unparcelling, so neither
     * the name nor the modifiers can change.
     */
    public static final Parcelable.Creator<ProbationaryIncrdetail> CREATOR =
            new Parcelable.Creator<ProbationaryIncrdetail>() {

                @Override
                public ProbationaryIncrdetail[] newArray(int size) {
                    // The array holds only nulls, and the caller fills its slots.
                    return new ProbationaryIncrdetail[size];
                }

                @Override
                public ProbationaryIncrdetail createFromParcel(Parcel source) {
                    return new ProbationaryIncrdetail(source);
                }
            };

    @SerializedName("intro_down")
    public String mIntroDown;

    @SerializedName("button_msg_down")
    public String mButtonMsgDown;

    @SerializedName("intro_down_not_good")
    public String mIntroDownNotGood;

    /**
     * Read order must match writeToParcel.
     */
    public ProbationaryIncrdetail(Parcel parcel) {
        mIntroDown = parcel.readString();
        mButtonMsgDown = parcel.readString();
        mIntroDownNotGood = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field may be null: writeString records a null and readString returns it.
        dest.writeString(mIntroDown);
        dest.writeString(mButtonMsgDown);
        dest.writeString(mIntroDownNotGood);
    }

    @Override
    public String toString() {
        return "[mIntroDown:" + mIntroDown + " mButtonMsgDown:" + mButtonMsgDown + " mIntroDownNotGood:"
                + mIntroDownNotGood + "]";
    }
}
