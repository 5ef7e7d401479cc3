/*
 * Models the extra block of a copy task: the target path, the success counts and the per-item
 * failures. It rebuilds from a Parcel by reading fields in exactly the order writeToParcel writes
 * them.
 */
package com.baidu.cloudenterprise.preview.cloudunzip.io.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 转存任务中的extra结构
 */
public class UnzipCopyTaskExtraResponse extends Response implements Parcelable{
	
	private static final String TAG = UnzipCopyTaskExtraResponse.class.getSimpleName();
	/**
	 * 保存目录的path
	 */
	@SerializedName("topath")
	public String toPath;
	/**
	 * 文件夹成功个数
	 */
	@SerializedName("success_num")
	public int successNum;
	/**
	 * 文件成功个数
	 */
	@SerializedName("success_file_num")
	public int successFileNum;
	
	/**
	 * Failed items with their error codes, or null when the key is absent.
	 */
	@SerializedName("fail_list")
	public ArrayList<UnzipTaskFailFileBean> failList;
	
	/**
	 * Android uses this CREATOR to rebuild instances from a Parcel, including when the object is
	 * nested inside UnzipCopyTaskResponse.
	 */
	public static final Creator<UnzipCopyTaskExtraResponse> CREATOR = new Creator<UnzipCopyTaskExtraResponse>() {
		@Override
		public UnzipCopyTaskExtraResponse[] newArray(int size) {
			return new UnzipCopyTaskExtraResponse[size];
		}
		
		@Override
		public UnzipCopyTaskExtraResponse createFromParcel(Parcel source) {
			return new UnzipCopyTaskExtraResponse(source);
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@SuppressWarnings("unchecked")
	public UnzipCopyTaskExtraResponse(Parcel source) {
		this.toPath = source.readString();
		this.successNum = source.readInt();
		this.successFileNum = source.readInt();
		// Uses the bean's class loader so the list elements written by writeList can be recreated
		// as UnzipTaskFailFileBean.
		this.failList = source.readArrayList(UnzipTaskFailFileBean.class.getClassLoader());
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.toPath);
		dest.writeInt(this.successNum);
		dest.writeInt(this.successFileNum);
		dest.writeList(this.failList);
	}
}
