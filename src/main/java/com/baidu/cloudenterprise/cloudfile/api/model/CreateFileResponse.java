/*
 * Holds the server's reply after creating a file or folder: its id, path, times, folder flag and
 * status. Gson fills it as a Response subclass, and it also crosses component boundaries as a
 * Parcelable. Only the six fields declared here go into the parcel, and the constructor reads them
 * in the order writeToParcel writes them.
 */
package com.baidu.cloudenterprise.cloudfile.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

public class CreateFileResponse extends Response implements Parcelable {

    @SerializedName("fs_id")
    public long mFsId;
    public String path;
    public long mtime;
    public long ctime;
    public int isdir;
    public int status;

    /**
     * Gives a readable dump of the six fields for logging; no inherited Response state is
     * included.
     */
    @Override
    public String toString() {
        return "CreateFileResponse{" +
                "mFsId=" + mFsId +
                ", path='" + path + '\'' +
                ", mtime=" + mtime +
                ", ctime=" + ctime +
                ", isdir=" + isdir +
                ", status=" + status +
                '}';
    }

    /**
     * Reached only through CREATOR; reads must follow the write order in writeToParcel.
     */
    protected CreateFileResponse(Parcel in) {
        mFsId = in.readLong();
        path = in.readString();
        mtime = in.readLong();
        ctime = in.readLong();
        isdir = in.readInt();
        status = in.readInt();
    }

    public static final Creator<CreateFileResponse> CREATOR = new Creator<CreateFileResponse>() {
        @Override
        public CreateFileResponse createFromParcel(Parcel in) {
            return new CreateFileResponse(in);
        }

        @Override
        public CreateFileResponse[] newArray(int size) {
            return new CreateFileResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mFsId);
        dest.writeString(path);
        dest.writeLong(mtime);
        dest.writeLong(ctime);
        dest.writeInt(isdir);
        dest.writeInt(status);
    }
}
