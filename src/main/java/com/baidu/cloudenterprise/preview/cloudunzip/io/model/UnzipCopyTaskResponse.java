/*
 * Models the polled status of a copy task: state string, progress, error code, suggested poll
 * interval and a nested extra result. The Parcel constructor and writeToParcel carry the inherited
 * requestId first, then the same fields in the same order.
 */
package com.baidu.cloudenterprise.preview.cloudunzip.io.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

/**
 * 转存文件返回结构
 */
public class UnzipCopyTaskResponse extends Response implements Parcelable {

	private static final String TAG = UnzipCopyTaskResponse.class.getSimpleName();
	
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
	 * Nested result details, which may be null before the task reports any.
	 */
	@SerializedName("extra")
	public UnzipCopyTaskExtraResponse extra;
	/**
	 * Poll interval as sent by the server under queryInterval.
	 */
	@SerializedName("queryInterval")
	public int queryInterval;
	
	/**
	 * Lets Android recreate this response from a Parcel, for example when it is passed in an
	 * Intent or Bundle.
	 */
	public static final Creator<UnzipCopyTaskResponse> CREATOR = new Creator<UnzipCopyTaskResponse>() {
		@Override
		public UnzipCopyTaskResponse[] newArray(int size) {
			return new UnzipCopyTaskResponse[size];
		}
		
		@Override
		public UnzipCopyTaskResponse createFromParcel(Parcel source) {
			return new UnzipCopyTaskResponse(source);
		}
	};
	
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * The read order must mirror writeToParcel exactly, starting with the inherited requestId
	 * long.
	 */
	public UnzipCopyTaskResponse(Parcel source) {
		this.requestId = source.readLong();
		this.status = source.readString();
		this.progress = source.readInt();
		this.taskErrno = source.readInt();
		// writeParcelable writes a null extra as a null marker, so a missing extra comes back as
		// null here.
		this.extra = source.readParcelable(UnzipCopyTaskExtraResponse.class.getClassLoader());
		this.queryInterval = source.readInt();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Any change here needs a matching change in the Parcel constructor.
		dest.writeLong(this.requestId);
		dest.writeString(this.status);
		dest.writeInt(this.progress);
		dest.writeInt(this.taskErrno);
		dest.writeParcelable(this.extra, 0);
		dest.writeInt(this.queryInterval);
	}
}
