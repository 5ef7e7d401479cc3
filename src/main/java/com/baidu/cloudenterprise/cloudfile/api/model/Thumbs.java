/*
 * Holds thumbnail URLs for an image file plus an icon, and moves through parcels with
 * ThumbsCreator. getLargeThumb picks the largest URL that is present. equals and hashCode use only
 * url1 and url3, so two objects that differ only in url2 or icon are equal.
 */
package com.baidu.cloudenterprise.cloudfile.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 图片文件缩略图
 * 
 */
public class Thumbs implements Parcelable {
    private static final String TAG = "Thumbs";
    public String icon;
    public String url1;
    public String url2;
    public String url3;

    public Thumbs() {
    }

    /**
     * Reads url1, url2, url3 and icon in the same order writeToParcel writes them.
     */
    public Thumbs(Parcel in) {
        url1 = in.readString();
        url2 = in.readString();
        url3 = in.readString();
        icon = in.readString();
    }

    public static final Parcelable.Creator<Thumbs> CREATOR = new ThumbsCreator();

    /**
     * Tries url3, then url2, then url1, skipping null or empty strings; with url3 empty and url2
     * set it returns url2, and it returns url1 as is, even if null.
     */
    public String getLargeThumb() {
        if (!TextUtils.isEmpty(url3)) {
            return url3;
        }

        if (!TextUtils.isEmpty(url2)) {
            return url2;
        }

        return url1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        // Combines url1 and url3 with the usual multiplier of 31, counting null as 0, to match the
        // fields equals compares.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((url1 == null) ? 0 : url1.hashCode());
        result = prime * result + ((url3 == null) ? 0 : url3.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Compares with getClass rather than instanceof, so a subclass instance never equals a
        // plain Thumbs.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Thumbs other = (Thumbs) obj;
        if (url1 == null) {
            if (other.url1 != null) {
                return false;
            }
        } else if (!url1.equals(other.url1)) {
            return false;
        }
        if (url3 == null) {
            if (other.url3 != null) {
                return false;
            }
        } else if (!url3.equals(other.url3)) {
            return false;
        }
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url1);
        dest.writeString(url2);
        dest.writeString(url3);
        dest.writeString(icon);
    }

    @Override
    public String toString() {
        return "Thumbs [url1=" + url1 + ", url3=" + url3 + "]";
    }
}
