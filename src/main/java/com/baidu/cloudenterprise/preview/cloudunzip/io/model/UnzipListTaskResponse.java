/*
 * Models the polled status of a list task: state string, progress, error code, poll interval and a
 * nested extra with the entries. The Parcel constructor and writeToParcel carry requestId first,
 * then the same fields in identical order.
 */
package com.baidu.cloudenterprise.preview.cloudunzip.io.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

/**
 * 解压文件列表任务请求结构
 */
public class UnzipListTaskResponse extends Response implements Parcelable{
	
	private static final String TAG = "UnzipTaskResponse";
	/**
	 * 任务状态
	 */
	@SerializedName("status")
	public String status;
	/**
	 * 任务进度
	 */
	@SerializedName("progress")
	public int progress;
	/**
	 * 任务失败后的错误码
	 */
	@SerializedName("task_errno")
	public int taskErrno;
	
	/**
	 * Nested entry list, which may be null while the task has no result.
	 */
	@SerializedName("extra")
	public UnzipListTaskExtraResponse extra;
	@SerializedName("queryInterval")
	public int queryInterval;
	
	/**
	 * Lets Android rebuild this response from a Parcel.
	 */
	public static final Creator<UnzipListTaskResponse> CREATOR = new Creator<UnzipListTaskResponse>() {
		@Override
		public UnzipListTaskResponse[] newArray(int size) {
			return new UnzipListTaskResponse[size];
		}
		
		@Override
		public UnzipListTaskResponse createFromParcel(Parcel source) {
			return new UnzipListTaskResponse(source);
		}
	};
	
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * The read order must mirror writeToParcel exactly, beginning with the inherited requestId
	 * long.
	 */
	public UnzipListTaskResponse(Parcel source) {
		this.requestId = source.readLong();
		this.status = source.readString();
		this.progress = source.readInt();
		this.taskErrno = source.readInt();
		// A null extra was written as a null marker and is read back as null.
		this.extra = source.readParcelable(UnzipListTaskExtraResponse.class.getClassLoader());
		this.queryInterval = source.readInt();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.requestId);
		dest.writeString(this.status);
		dest.writeInt(this.progress);
		dest.writeInt(this.taskErrno);
		dest.writeParcelable(this.extra, 0);
		dest.writeInt(this.queryInterval);
	}

}
