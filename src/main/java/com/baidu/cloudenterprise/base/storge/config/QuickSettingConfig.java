/*
 * Holds quick-setting switches that Gson fills from the JSON keys in the annotations. Each value
 * is an int state code, which the static helpers read as 0 unset, 1 enabled, 2 disabled and 3
 * hidden. Parcelable support writes and reads the same six ints in one fixed order through
 * QuickSettingConfigCreator.
 */
package com.baidu.cloudenterprise.base.storge.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.cloudenterprise.kernel.util.NoProguard;
import com.google.gson.annotations.SerializedName;

/**
 * 「快速配置」业务的配置项。
 */
public class QuickSettingConfig implements Parcelable, NoProguard {

    public interface Values {
    }

    /**
     * Every switch defaults to 0, which isUndefined treats as unset.
     */
    @SerializedName(value="album_backup")
    public int albumBackup = 0;
    @SerializedName(value="calllog_backup")
    public int callLogBackup = 0;
    @SerializedName(value="sms_backup")
    public int smsBackup = 0;
    @SerializedName(value="location_mark")
    public int locationMark = 0;
    @SerializedName(value="contact_sync")
    public int contactSync = 0;
    @SerializedName(value="video_plugin_download")
    public int videoPluginDownload = 0;

    public QuickSettingConfig() {
    }

    /**
     * Reads the six ints in exactly the order writeToParcel writes them. Reordering either side
     * swaps values between fields.
     */
    public QuickSettingConfig(Parcel sour) {
        this.albumBackup = sour.readInt();
        this.callLogBackup = sour.readInt();
        this.smsBackup = sour.readInt();
        this.locationMark = sour.readInt();
        this.contactSync = sour.readInt();
        this.videoPluginDownload = sour.readInt();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.albumBackup);
        dest.writeInt(this.callLogBackup);
        dest.writeInt(this.smsBackup);
        dest.writeInt(this.locationMark);
        dest.writeInt(this.contactSync);
        dest.writeInt(this.videoPluginDownload);
    }

    /**
     * 实例化 @{link Parcelable} 接口 @{link Parcelable$Creator} 类。 
     */
    public static final Parcelable.Creator<QuickSettingConfig> CREATOR = new QuickSettingConfigCreator();

    /** 判断参数值是否为「开启」（1）。 */
    public static boolean isEnabled(int backupValue) {
        return 1 == backupValue;
    }

    /** 判断参数值是否为「关闭」（2）。 */
    public static boolean isDisabled(int backupValue) {
        return 2 == backupValue;
    }

    /** 判断参数值是否为未配置（0）。 */
    public static boolean isUndefined(int backupValue) {
        return backupValue == 0;
    }

    /** 判断参数值是否为「隐藏」（3）。 */
    public static boolean isHide(int backupValue) {
        return 3 == backupValue;
    }
}
