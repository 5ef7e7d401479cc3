package com.baidu.cloudenterprise.cloudfile.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * State of a move, copy or delete task, carried by the file-manager progress broadcast
 * ("extra_file_manager_result") to the progress screen and the notifications.
 * <p>
 * taskStatus is never null: "running" while the server reports the task pending, "success" or
 * "failed" once it ends, and "failed" when no reply came or the network failed (code 4).
 */
public class FileManagerBroadcastBean implements Parcelable {

    public static final Parcelable.Creator<FileManagerBroadcastBean> CREATOR =
            new Parcelable.Creator<FileManagerBroadcastBean>() {
                public FileManagerBroadcastBean createFromParcel(Parcel source) {
                    return new FileManagerBroadcastBean(source);
                }

                public FileManagerBroadcastBean[] newArray(int size) {
                    return new FileManagerBroadcastBean[size];
                }
            };

    public long taskId;

    /**
     * 0 move, 1 delete, 3 copy.
     */
    public int taskType;

    public String taskStatus;

    public int progress;

    /**
     * The task's overall result: 0 none, 1 missing sources (-9), 2 duplicates (-8), 3 both,
     * 4 network error.
     */
    public int failedType;

    /**
     * The server's task_errno.
     */
    public int taskError;

    /**
     * All files that failed in a classified way (duplicates and missing sources).
     */
    public int totalFailedCount;

    /**
     * The files whose source no longer exists (-9).
     */
    public int failedCount;

    public String destDir;

    public String destOwnerName;

    public FileManagerBroadcastBean(long taskId, int taskType, FileManagerTaskResponse response,
            int failType1Count, int failedCount, int overallResult, String destDir,
            String destOwnerName) {
        this.taskId = taskId;
        this.taskType = taskType;
        if (response == null || overallResult == 4) {
            taskStatus = "failed";
        } else if ("success".equals(response.status) || "failed".equals(response.status)) {
            taskStatus = response.status;
        } else {
            taskStatus = "running";
        }
        if (response != null) {
            progress = response.progress;
            taskError = response.taskErrno;
        }
        this.failedType = overallResult;
        this.totalFailedCount = failedCount;
        this.failedCount = failType1Count;
        this.destDir = destDir;
        this.destOwnerName = destOwnerName;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public FileManagerBroadcastBean(Parcel in) {
        taskId = in.readLong();
        taskType = in.readInt();
        taskStatus = in.readString();
        progress = in.readInt();
        failedType = in.readInt();
        taskError = in.readInt();
        totalFailedCount = in.readInt();
        failedCount = in.readInt();
        destDir = in.readString();
        destOwnerName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(taskId);
        dest.writeInt(taskType);
        dest.writeString(taskStatus);
        dest.writeInt(progress);
        dest.writeInt(failedType);
        dest.writeInt(taskError);
        dest.writeInt(totalFailedCount);
        dest.writeInt(failedCount);
        dest.writeString(destDir);
        dest.writeString(destOwnerName);
    }
}
