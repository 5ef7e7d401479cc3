/*
 * Models the extra block of a list task, holding the entry count and the UnzipFileInfo entries.
 * Only total and list are carried through a Parcel, in the same order both ways.
 */
package com.baidu.cloudenterprise.preview.cloudunzip.io.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 解压文件列表任务extra内容
 */
public class UnzipListTaskExtraResponse extends Response implements Parcelable{

	private static final String TAG = "UnzipTaskExtraResponse";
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
	 * Used by UnzipListTaskResponse's readParcelable to recreate the nested extra.
	 */
	public static final Creator<UnzipListTaskExtraResponse> CREATOR = new Creator<UnzipListTaskExtraResponse>() {
		@Override
		public UnzipListTaskExtraResponse[] newArray(int size) {
			return new UnzipListTaskExtraResponse[size];
		}
		
		@Override
		public UnzipListTaskExtraResponse createFromParcel(Parcel source) {
			return new UnzipListTaskExtraResponse(source);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
	
	@SuppressWarnings("unchecked")
	public UnzipListTaskExtraResponse(Parcel source) {
		this.total = source.readInt();
		// Passing UnzipFileInfo's class loader lets the parcelled entries be recreated with their
		// concrete type.
		this.list = source.readArrayList(UnzipFileInfo.class.getClassLoader());
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.total);
		dest.writeList(this.list);
	}
}
