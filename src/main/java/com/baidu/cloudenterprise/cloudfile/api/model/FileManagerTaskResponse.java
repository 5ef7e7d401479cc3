/*
 * Reports the state of a batch file-manager task as returned by the server: status, task error
 * code, progress, total count, and the per-item list. Gson fills it as a Response subclass. As a
 * Parcelable, the four scalars are written before the list, and the Parcel constructor reads them
 * back in that same order.
 */
package com.baidu.cloudenterprise.cloudfile.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FileManagerTaskResponse extends Response implements Parcelable {

    private static final String TAG = "FileManagerTaskResponse";

    public static final Parcelable.Creator<FileManagerTaskResponse> CREATOR = new Parcelable.Creator<FileManagerTaskResponse>() {
        public FileManagerTaskResponse[] newArray(int size) {
            return new FileManagerTaskResponse[size];
        }

        public FileManagerTaskResponse createFromParcel(Parcel source) {
            return new FileManagerTaskResponse(source);
        }
    };
    @SerializedName("status")
    public String status; //"status": "pending"  status的可选值: pending, failed, success
    @SerializedName("task_errno")
    public int taskErrno; //任务错误码，status为failed时有意义
    @SerializedName("progress")
    public int progress;  //本次查询的进度，如total是12，进度为3：[0，3)个任务执行完毕
    @SerializedName("total")
    public int total;  //任务总个数
    @SerializedName("list")
    public ArrayList<FileManagerTaskListInfoResponse> list;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The list is read with FileManagerTaskListInfoResponse's class loader so each element can be
     * rebuilt through its CREATOR; a list written as null comes back as null.
     */
    public FileManagerTaskResponse(Parcel in) {
        status         = in.readString();
        taskErrno      = in.readInt();
        progress       = in.readInt();
        total          = in.readInt();
        list           = in.readArrayList(FileManagerTaskListInfoResponse.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeInt(taskErrno);
        dest.writeInt(progress);
        dest.writeInt(total);
        // writeList tags each element as a Parcelable, so every element must be a
        // FileManagerTaskListInfoResponse for readArrayList to restore it.
        dest.writeList(list);
    }
}
