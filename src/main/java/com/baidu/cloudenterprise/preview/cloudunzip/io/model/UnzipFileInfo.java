/*
 * Describes one entry inside an archive: name, a 0/1 directory flag and size. It is filled by Gson
 * or rebuilt from a Parcel in the order writeToParcel uses.
 */
package com.baidu.cloudenterprise.preview.cloudunzip.io.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 压缩包内文件信息结构体
 */
public class UnzipFileInfo implements Parcelable {

	private static final String TAG = UnzipFileInfo.class.getSimpleName();
	/**
	 * 文件名称
	 */
	@SerializedName("file_name")
	public String fileName; 
	
	/**
	 * 是否是文件夹, 0/1
	 * 0表示文件，1表示文件夹
	 */
	@SerializedName("isdir")
	public int isdir;
	
	/**
	 * 文件大小
	 */
	@SerializedName("size")
	public long size;
	
	public static final Creator<UnzipFileInfo> CREATOR = new Creator<UnzipFileInfo>() {
		public UnzipFileInfo[] newArray(int size) {
			return new UnzipFileInfo[size];
		}

		public UnzipFileInfo createFromParcel(Parcel source) {
			return new UnzipFileInfo(source);
		}
	};

	/**
	 * No-argument constructor used when Gson creates entries while parsing list responses.
	 */
	public UnzipFileInfo() {

	}

	/**
	 * Reads the name, isdir and size in the order writeToParcel writes them.
	 */
	public UnzipFileInfo(Parcel p) {
		this.fileName = p.readString();
		this.isdir = p.readInt();
		this.size = p.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.fileName);
		dest.writeInt(this.isdir);
		dest.writeLong(this.size);
		
	}
	
	/**
	 * A debug string whose values are neither quoted nor escaped. For example, a.txt, 0, 12 gives
	 * {'fileName':a.txt, 'isdir':0, 'size':12}.
	 */
	@Override
    public String toString() {
        return "{'fileName':" + fileName + ", 'isdir':" + isdir + ", 'size':" + size + "}";
    }

}
