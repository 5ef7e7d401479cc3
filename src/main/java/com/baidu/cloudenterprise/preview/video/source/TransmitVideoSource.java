/*
 * A video source defined by a server path plus a local offline file path, carried between
 * components as a Parcelable. Both constructors set only these two fields. writeToParcel and the
 * Parcel constructor handle the fields in the same order.
 */
package com.baidu.cloudenterprise.preview.video.source;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description: 由服务器路径和本地离线文件路径构成的视频源
 */

public class TransmitVideoSource extends NormalVideoSource {


    /**
     * 从Parcel恢复的构造器。
     * @param in in
     */
    public TransmitVideoSource(Parcel in){

        // Reads must follow the write order in writeToParcel, serverPath then localPath;
        // reordering either side would swap the two values.
        serverPath = in.readString();
        localPath = in.readString();

    }

    /**
     * 构造方法
     *
     * @param serverPath  网盘服务器上的路径
     * @param offline   本地离线文件路径
     */
    public TransmitVideoSource(String serverPath, String offline) {
        super();
        this.serverPath = serverPath;
        this.localPath = offline;

    }

    @Override
    public IVideoOperation.VideoOperationType[] getOperationTypes() {
        // The array is empty, so this source offers no video operations.
        return new IVideoOperation.VideoOperationType[0];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.serverPath);
        out.writeString(this.localPath);
    }

    /**
     * 生成一个可用于生成视频源的creator
     */
    public static final Parcelable.Creator<TransmitVideoSource> CREATOR
            = new TransmitVideoSourceCreator();

    @Override
    public String toString() {
        return new StringBuilder()
                .append("[TransmitVideoSource] mOfflineOriginalPath:").append(this.localPath)
                .append(",mServerPath :").append(this.serverPath).toString();
    }
}
