/*
 * Holds one file or folder entry from the cloud drive, filled from JSON by Gson through the
 * @SerializedName keys and passed between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel must handle fields in exactly the same order, which is not the
 * declaration order: fileNum sits near the end of both. Equality and hashing depend on the id
 * alone, so two instances with the same id but different paths or sizes count as equal in sets and
 * maps. The getters mostly return raw fields; a few return fixed values.
 */
package com.baidu.cloudenterprise.cloudfile.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson can fill instances through the public no-arg constructor, so field initializers such as
 * blockList and playModle keep their defaults when the JSON lacks those keys.
 */
public class CloudFile implements Parcelable {

    @SerializedName("fs_id")
    public long id;
    public String path;
    @SerializedName("server_filename")
    public String filename;
    @SerializedName("server_mtime")
    public long serverMTime;
    @SerializedName("server_ctime")
    public long serverCTime;
    @SerializedName("local_mtime")
    public long localMTime;
    @SerializedName("local_ctime")
    public long localCTime;
    @SerializedName("isdir")
    public int isDir;
    /**
     * 文件下的文件个数
     */
    @SerializedName("filenum")
    public int fileNum;
    // 1 视频（flv,swf,mp4等） ，
    // 2 音乐（mp3,flac,wma,cda,wav,ape,midi,ra,vqf,ogg,m4a,aac,mka等）
    // 3 图片（jpg,jepg,bmp,gif,png,tiff,tga,svg等） ，
    // 4 文档（doc,txt,excel等） ，
    // 5 应用（apk等） ，
    // 6 其他， 7 种子（只搜索种子文件）
    public int category;
    public long size;
    public String md5;
    /**
     * 共享类型 0 无共享， 1是共享目录， 2是共享文件
     */
    @SerializedName("share")
    public int shareType;
    public int property;
    @SerializedName("isdelete")
    public int isDelete;

    public String dlink;//the download link

    /**
     * May be null; getThumbUrl checks for that before reading url1.
     */
    public Thumbs thumbs;

    /** 视频的播放时长 **/
    public long duration;
    /** 文件/文件夹 所属用户（成员）的ID **/
    @SerializedName("owner_uk")
    public long ownerUk;
    /** 文件/文件夹 所属用户（成员）的名字 **/
    @SerializedName("owner_name")
    public String ownerName;
    /** 文件/文件夹 操作者（成员）的ID **/
    @SerializedName("oper_uk")
    public long operatorUk;
    /** 文件/文件夹 操作者（成员）的名字 **/
    @SerializedName("oper_name")
    public String operatorName;
    /**  文件路径md5 **/
    @SerializedName("path_md5")
    public String pathMd5;
    /**  删除事件id **/
    @SerializedName("delete_fs_id")
    public long deleteFsId;
    // 切片列表, 完整上传后服务会给出
    @SerializedName("block_list")
    public List<String> blockList = new ArrayList<String>();
    /** 支持秒传的前1M数据md5值 */
    @SerializedName("file_key")
    public String fileKey;
    /**  是否放到了回收站 0/1 **/
    @SerializedName("unlist")
    public int unList;

    /**播放模式**/
    @SerializedName("play_source")
    public int playModle = -1;

    public CloudFile() {
    }

    /**
     * Reads fields in the order writeToParcel wrote them; adding, removing or reordering a field
     * on one side without the other shifts every later read.
     */
    public CloudFile(Parcel in) {
        this.id = in.readLong();
        this.path = in.readString();
        this.filename = in.readString();
        this.serverMTime = in.readLong();
        this.serverCTime = in.readLong();
        this.localMTime = in.readLong();
        this.localCTime = in.readLong();
        this.isDir = in.readInt();
        this.category = in.readInt();
        this.size = in.readLong();
        this.md5 = in.readString();
        this.shareType = in.readInt();
        this.property = in.readInt();
        this.isDelete = in.readInt();
        this.dlink = in.readString();
        this.thumbs = in.readParcelable(Thumbs.class.getClassLoader());
        this.duration = in.readLong();
        this.ownerUk = in.readLong();
        this.ownerName = in.readString();
        this.operatorUk = in.readLong();
        this.operatorName = in.readString();
        this.pathMd5 = in.readString();
        this.deleteFsId = in.readLong();
        // Fills the list created by the field initializer rather than replacing it, so blockList
        // is non-null after unparceling.
        in.readStringList(this.blockList);
        this.fileKey = in.readString();
        this.unList = in.readInt();
        this.fileNum = in.readInt();
        this.playModle = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.path);
        dest.writeString(this.filename);
        dest.writeLong(this.serverMTime);
        dest.writeLong(this.serverCTime);
        dest.writeLong(this.localMTime);
        dest.writeLong(this.localCTime);
        dest.writeInt(this.isDir);
        dest.writeInt(this.category);
        dest.writeLong(this.size);
        dest.writeString(this.md5);
        dest.writeInt(this.shareType);
        dest.writeInt(this.property);
        dest.writeInt(this.isDelete);
        dest.writeString(this.dlink);
        // Flag 0 writes thumbs as-is; a null thumbs is written and read back as null.
        dest.writeParcelable(this.thumbs, 0);
        dest.writeLong(this.duration);
        dest.writeLong(this.ownerUk);
        dest.writeString(this.ownerName);
        dest.writeLong(this.operatorUk);
        dest.writeString(this.operatorName);
        dest.writeString(this.pathMd5);
        dest.writeLong(this.deleteFsId);
        dest.writeStringList(this.blockList);
        dest.writeString(this.fileKey);
        dest.writeInt(this.unList);
        dest.writeInt(this.fileNum);
        dest.writeInt(this.playModle);
    }

    public static final Creator<CloudFile> CREATOR = new Creator<CloudFile>() {
        public CloudFile createFromParcel(Parcel source) {
            return new CloudFile(source);
        }

        public CloudFile[] newArray(int size) {
            return new CloudFile[size];
        }
    };

    /**
     * Only the id is compared, so objects for the same id with different metadata are treated as
     * the same file.
     */
    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof CloudFile && id == ((CloudFile)o).id;
    }

    /**
     * Keeps the low 32 bits of the id, which agrees with equals because equal ids give equal
     * hashes; for example, ids 1 and 4294967297 both hash to 1 but are not equal.
     */
    @Override
    public int hashCode() {
        return (int)id;
    }

    public long getFileId() {
        return this.id;
    }

    public long getSize() {
        return this.size;
    }

    public long getDuration() {
        return this.duration;
    }

    /**
     * Always -1 for this type.
     */
    public int getDownloadType() {return -1;}

    public String getFileName(){
        return this.filename;
    }

    public String getFileDlink(){
        return this.dlink;
    }

    public String getFilePath() {
        return this.path;
    }

    /**
     * Always returns an empty string for this type.
     */
    public String getSmoothPath() {
        return "";
    }

    /**
     * Always null here; the parent is not derived from path.
     */
    public String getParentPath() {
        return null;
    }

    public String getServerMD5() {
        return this.md5;
    }

    public long getOwnerUk() {
        return this.ownerUk;
    }

    public long getServerCTime() {
        return this.serverCTime;
    }

    public String getThumbUrl() {
        return this.thumbs == null ? null : this.thumbs.url1;
    }
}
