/*
 * Models the response listing an archive's contents: task id, entry count and UnzipFileInfo
 * entries. The Parcel constructor and writeToParcel carry the inherited requestId and then these
 * fields in matching order.
 */
package com.baidu.cloudenterprise.preview.cloudunzip.io.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 解压出来的文件列表返回结构
 */
public class UnzipFileListResponse extends Response implements Parcelable{
	
	private static final String TAG = UnzipFileListResponse.class.getSimpleName();
	/**
	 * 任务ID
	 */
	@SerializedName("taskid")
	public String taskid;
	/**
	 * 压缩包内文件个数
	 */
	@SerializedName("total")
	public int total;
	
	/**
	 * 压缩包内文件信息列表
	 */
	@SerializedName("list")
	public ArrayList<UnzipFileInfo> list;
	
	/**
	 * Android uses this CREATOR to rebuild the response from a Parcel.
	 */
	public static final Creator<UnzipFileListResponse> CREATOR = new Creator<UnzipFileListResponse>() {
		@Override
		public UnzipFileListResponse[] newArray(int size) {
			return new UnzipFileListResponse[size];
		}
		
		@Override
		public UnzipFileListResponse createFromParcel(Parcel source) {
			return new UnzipFileListResponse(source);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
	
	@SuppressWarnings("unchecked")
	public UnzipFileListResponse(Parcel source) {
		this.requestId = source.readLong();
		this.taskid = source.readString();
		this.total = source.readInt();
		// The UnzipFileInfo class loader lets writeList's Parcelable entries be recreated as
		// UnzipFileInfo. A null list written by writeList reads back as null.
		this.list = source.readArrayList(UnzipFileInfo.class.getClassLoader());
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.requestId);
		dest.writeString(this.taskid);
		dest.writeInt(this.total);
		dest.writeList(this.list);
	}

}
