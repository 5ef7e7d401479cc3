/*
 * Holds the full metadata for one enterprise cloud drive file or folder: id, name, size, times,
 * type, sharing, paths, hashes, block list, and owner and operator ids. Gson maps it from JSON by
 * the @SerializedName keys, and it crosses component boundaries as a Parcelable. The Parcel
 * constructor and writeToParcel must agree on one fixed field order, and that order differs from
 * the declaration order: path and blockList come before md5. There is no no-arg constructor, so
 * the only explicit way to build one is from a Parcel.
 */
package com.baidu.cloudenterprise.cloudfile.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 企业云盘文件元信息
 */
public class FileMeta implements Parcelable {

    /**
     * Public constant for log tags.
     */
    public static final String TAG = "FileMeta";
    /** 文件在PCS的唯一ID **/
    @SerializedName("fs_id")
    public long mFsId;
    /** 文件名称 **/
    @SerializedName("server_filename")
    public String mServerFilename;
    /** 文件大小 **/
    @SerializedName("size")
    public long mSize;
    /** 文件在服务器修改时间 **/
    @SerializedName("server_mtime")
    public long serverMTime;
    /** 文件在服务器创建时间 **/
    @SerializedName("server_ctime")
    public long serverCTime;
    /** 本地文件修改时间 **/
    @SerializedName("local_mtime")
    public long localMTime;
    /** 本地文件创建时间 **/
    @SerializedName("local_ctime")
    public long localCTime;
    /** 是否为目录 **/
    @SerializedName("isdir")
    public int isDir;
    /**
     * 文件类型 1 视频 2 音频 3 图片 4 文档 5 应用 6 其他
     */
    @SerializedName("category")
    public int category;
    /** 共享类型 0-没有共享，1-共享文件夹，2-共享的文件 **/
    @SerializedName("share")
    public int share;
    /** 文件MD5路径 **/
    @SerializedName("path_md5")
    public String pathMd5;
    /** 删除的fs_id **/
    @SerializedName("delete_fs_id")
    public int deleteFsId;
    /** 文件的绝对路径，包括文件名 **/
    @SerializedName("path")
    public String path;
    /** 文件的MD5值，只有是文件下载时才返回此字段 **/
    @SerializedName("md5")
    public String md5;
    /** 切片列表, 完整上传后服务会给出 **/
    @SerializedName("block_list")
    public List<String> blockList;
    /** 支持秒传的前1M数据md5值 **/
    @SerializedName("file_key")
    public String fileKey;
    /** 是否放在回收站 **/
    @SerializedName("unlist")
    public int unList;
    /** 子文件个数 **/
    @SerializedName("filenum")
    public int fileNum;
    /** 文件所属用户（成员）的ID **/
    @SerializedName("owner_uk")
    public long ownerUk;
    /** 文件的操作者（成员）的ID **/
    @SerializedName("oper_uk")
    public long operUk;

    /**
     * Reads in the exact sequence writeToParcel uses, which does not follow the declaration order,
     * so any new field has to be added at the same position in both methods.
     */
    public FileMeta(Parcel in) {
        mFsId = in.readLong();
        mServerFilename = in.readString();
        mSize = in.readLong();
        serverMTime = in.readLong();
        serverCTime = in.readLong();
        localMTime = in.readLong();
        localCTime = in.readLong();
        isDir = in.readInt();
        category = in.readInt();
        share = in.readInt();
        pathMd5 = in.readString();
        // Read as an int to match writeInt in writeToParcel; changing the field's type means
        // changing both sides.
        deleteFsId = in.readInt();
        path = in.readString();
        // Creates a new list, or null if a null list was written, so blockList may be null after
        // unparceling.
        blockList = in.createStringArrayList();
        md5 = in.readString();
        fileKey = in.readString();
        unList = in.readInt();
        fileNum = in.readInt();
        ownerUk = in.readLong();
        operUk = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mFsId);
        dest.writeString(mServerFilename);
        dest.writeLong(mSize);
        dest.writeLong(serverMTime);
        dest.writeLong(serverCTime);
        dest.writeLong(localMTime);
        dest.writeLong(localCTime);
        dest.writeInt(isDir);
        dest.writeInt(category);
        dest.writeInt(share);
        dest.writeString(pathMd5);
        dest.writeInt(deleteFsId);
        dest.writeString(path);
        // Written before md5, matching the read order in the Parcel constructor.
        dest.writeStringList(blockList);
        dest.writeString(md5);
        dest.writeString(fileKey);
        dest.writeInt(unList);
        dest.writeInt(fileNum);
        dest.writeLong(ownerUk);
        dest.writeLong(operUk);
    }

    public static final Creator<FileMeta> CREATOR = new Creator<FileMeta>() {
        @Override
        public FileMeta createFromParcel(Parcel in) {
            return new FileMeta(in);
        }

        @Override
        public FileMeta[] newArray(int size) {
            return new FileMeta[size];
        }
    };
}
