/*
 * Parcelable summary of a notice-list request, carrying success, a more-pages flag and a count
 * between components. The fields are written as two bytes and an int, and the Parcel constructor
 * must read them back in that same order.
 */
package com.baidu.cloudenterprise.message.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * List通知的Response解析结果
 */
public class ListNoticeResultBean implements Parcelable {
    public boolean mResult;

    public boolean mHasMore;

    public int mCount;

    public ListNoticeResultBean() {
    }

    protected ListNoticeResultBean(Parcel in) {
        mResult = in.readByte() != 0;
        mHasMore = in.readByte() != 0;
        mCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is stored as one byte, 1 for true, and the reader treats any nonzero byte
        // as true.
        dest.writeByte((byte) (mResult ? 1 : 0));
        dest.writeByte((byte) (mHasMore ? 1 : 0));
        dest.writeInt(mCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ListNoticeResultBean> CREATOR = new Creator<ListNoticeResultBean>() {
        @Override
        public ListNoticeResultBean createFromParcel(Parcel in) {
            return new ListNoticeResultBean(in);
        }

        @Override
        public ListNoticeResultBean[] newArray(int size) {
            return new ListNoticeResultBean[size];
        }
    };
}
