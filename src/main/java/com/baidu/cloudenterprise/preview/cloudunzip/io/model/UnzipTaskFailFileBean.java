/*
 * Describes one item that failed in a copy task: its subpath under the archive's base directory, a
 * directory flag, an error code and a message. It travels inside UnzipCopyTaskExtraResponse's
 * failure list.
 */
package com.baidu.cloudenterprise.preview.cloudunzip.io.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

/**
 * 转存失败的文件bean
 */
public class UnzipTaskFailFileBean extends Response implements Parcelable{
	
	private static final String TAG = UnzipTaskFailFileBean.class.getSimpleName();
	
	/**
	 * 压缩包的基目录的subpath
	 */
	@SerializedName("subpath")
	public String subPath;
	/**
	 * 是否是目录
	 */
	@SerializedName("isdir")
	public int isDir;
	
	/**
	 * 失败错误码
	 */
	@SerializedName("error_code")
	public int errorCode;
	
	/**
	 * 失败错误信息
	 */
	@SerializedName("error_msg")
	public String errorMsg;
	
	/**
	 * Used when UnzipCopyTaskExtraResponse reads its failure list back from a Parcel.
	 */
	public static final Creator<UnzipTaskFailFileBean> CREATOR = new Creator<UnzipTaskFailFileBean>() {
		@Override
		public UnzipTaskFailFileBean[] newArray(int size) {
			return new UnzipTaskFailFileBean[size];
		}
		
		@Override
		public UnzipTaskFailFileBean createFromParcel(Parcel source) {
			return new UnzipTaskFailFileBean(source);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Reads subPath, isDir, errorCode and errorMsg in the same order writeToParcel writes them. A
	 * mismatch would shift the ints and strings into the wrong fields.
	 */
	public UnzipTaskFailFileBean(Parcel source) {
		this.subPath = source.readString();
		this.isDir = source.readInt();
		this.errorCode = source.readInt();
		this.errorMsg = source.readString();
		
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.subPath);
		dest.writeInt(this.isDir);
		dest.writeInt(this.errorCode);
		dest.writeString(this.errorMsg);
	}
}
