/*
 * Wraps a CloudFile record so it can be built from a database cursor row, passed between
 * components as a Parcelable, and handed to the transfer layer as an IDownloadable. parseCursor
 * reads a row by fixed column positions into the seven-argument constructor and then applies the
 * setters; createFromCursor just delegates to it. Identity is the file id, which both equals and
 * hashCode use. Only the CloudFile and the parent path survive parceling; local path, index and
 * download type are per-instance state set after construction.
 */
package com.baidu.cloudenterprise.cloudfile.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.cloudenterprise.base.utils.FileType;
import com.baidu.cloudenterprise.cloudfile.api.model.CloudFile;
import com.baidu.cloudenterprise.cloudfile.api.model.Thumbs;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileContract;
import com.baidu.cloudenterprise.kernel.storage.db.cursor.ICursorCreator;
import com.baidu.cloudenterprise.transfer.base.IDownloadable;

public class FileWrapper implements Parcelable, ICursorCreator, IDownloadable {

    /**
     * Starts as an empty string rather than null, so getLocalPath returns "" until setLocalPath
     * runs.
     */
    protected String localPath = "";
    protected int index;
    protected String parentPath;
    protected CloudFile cloudFile;
    /**
     * Built with the no-argument constructor, so its cloudFile is null; toString is the only
     * method here that checks for a null cloudFile.
     */
    public static final FileWrapper EMPTY = new FileWrapper();

    public static final Parcelable.Creator<FileWrapper> CREATOR = new FileWrapperCreator();

    /**
     * Stays -1 until setDownloadType runs, and getState reports it to the transfer layer.
     */
    protected int downloadType = -1;

    /**
     * Builds a new wrapper from the current row and never touches this instance's fields, so any
     * instance, EMPTY included, can serve as the creator.
     */
    @Override
    public Object createFromCursor(Cursor cursor) {
        return parseCursor(cursor);
    }

    public FileWrapper(){}

    public FileWrapper(Parcel source) {
        readFromParcel(source);
    }

    public FileWrapper(String filename, int isDir, long size, String path, String md5, long fileID, long ownerUK){
        cloudFile = new CloudFile();
        cloudFile.filename = filename;
        cloudFile.isDir = isDir;
        // Runs after the filename is set because normalizePath falls back to cloudFile.filename
        // when the path is empty or null.
        cloudFile.path = normalizePath(path);
        cloudFile.size = size;
        cloudFile.md5 = md5;
        cloudFile.id = fileID;
        cloudFile.ownerUk = ownerUK;
    }

    /**
     * Replaces any existing Thumbs with a fresh one holding only url1, so other thumbnail URLs are
     * dropped.
     */
    public void setThumbUrl(String href){
        cloudFile.thumbs = new Thumbs();
        cloudFile.thumbs.url1 = href;
    }

    public void setOperatorUk(long operatorUk) {
        this.cloudFile.operatorUk = operatorUk;
    }

    public String getThumbUrl(){
        return cloudFile.thumbs == null ? null : cloudFile.thumbs.url1;
    }

    public void setParentPath(String parentPath){
        this.parentPath = parentPath;
    }

    /**
     * Reports parentPath, as set by setParentPath or parseCursor, as the name.
     */
    @Override
    public String getName() {
        return parentPath;
    }

    public final long getId(){
        return cloudFile.id;
    }

    public int getCategory() {
        return cloudFile.category;
    }


    public void setCategory(int category) {
        this.cloudFile.category = category;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setShareType(int shareType){
        this.cloudFile.shareType = shareType;
    }


    public void setServerCTime(long serverCTime){
        this.cloudFile.serverCTime = serverCTime;
    }

    public void setServerMTime(long serverMTime){
        this.cloudFile.serverMTime = serverMTime;
    }

    public CloudFile getCloudFile() {
        return cloudFile;
    }

    /**
     * A directory yields getMd5() + getFileName(), which is the stored path followed by the
     * filename with no separator: path "/a" and name "b" give "/ab". A file yields its md5 string.
     */
    @Override
    public final String getUrl() {
        String url = "";
        if (isDirectory()) {
            url = getMd5() + getFileName();
        } else {
            url = cloudFile.md5;
        }
        return url;
    }

    /**
     * Reports the owner uk held in the wrapped CloudFile as the size value.
     */
    @Override
    public long getSize() {
        return cloudFile.ownerUk;
    }

    public final boolean isImage() {
        return FileType.getFileType(cloudFile.filename, isDirectory()) == FileType.IMAGE;
    }

    /**
     * Drops everything up to and including the first ':', so "x:/a/b" becomes "/a/b". A path
     * without ':' is kept as is, and an empty or null path falls back to the filename.
     */
    protected String normalizePath(String source) {
        String path = source;
        if (!TextUtils.isEmpty(source)) {
            int index = source.indexOf(':');
            if (index != -1) {
                path = source.substring(index + 1);
            }
        } else {
            path = cloudFile.filename;
        }

        return path;
    }

    public final String getFileName(){
        return cloudFile.filename;
    }

    /**
     * Returns cloudFile.size as the create time.
     */
    @Override
    public final long getCreateTime(){
        return cloudFile.size;
    }

    public final boolean isDirectory(){
        return CloudFileContract.isDirectoryType(cloudFile.isDir);
    }

    /**
     * Returns the stored path; getUrl builds directory URLs from it.
     */
    @Override
    public final String getMd5() {
        return cloudFile.path;
    }

    public final void setLocalPath(String filePath){
        this.localPath = filePath;
    }

    @Override
    public final String getLocalPath(){
        return localPath;
    }

    /**
     * Two wrappers are equal when their ids match, whatever else differs; any other type falls
     * back to Object identity.
     */
    @Override
    public boolean equals(Object another) {
        if (another instanceof FileWrapper) {
            return getId() == ((FileWrapper) another).getId();
        }
        return super.equals(another);
    }

    /**
     * Hashes the decimal string of the id, so equal ids give equal hashes, which keeps it
     * consistent with equals.
     */
    @Override
    public int hashCode() {
        return ("" + getId()).hashCode();
    }

    /**
     * Reads columns by position in the order of CloudFileContract.Query (fid 1, isdir 3, file_size
     * 4, server_path 9, file_name 11, owner_uk 16 and so on). The cursor must therefore use one of
     * those projections, which share their first 20 columns. The file_size value is passed as the
     * constructor's size argument.
     */
    public FileWrapper parseCursor(Cursor cursor){
        String name = cursor.getString(11);
        int isDir = cursor.getInt(3);
        String filePath = cursor.getString(9);
        long ctime = cursor.getLong(4);
        long fsid = cursor.getLong(1);
        int category = cursor.getInt(15);
        long sercvreCTime = cursor.getLong(5);
        long serverMTime = cursor.getLong(6);
        String md5 = cursor.getString(12);
        String parentPath = cursor.getString(14);
        long ownerUk = cursor.getLong(16);
        int shareType = cursor.getInt(10);
        //　如果parent_share_type字段存在
        int columnIndexOfShareType = cursor.getColumnIndex("parent_share_type");
        // getColumnIndex returns -1 when the column is absent, so rows without parent_share_type
        // keep their own share type, and so do rows whose parent is the root. Example: own 3 and
        // parent 0 give (3&2)|(0&1) = 2.
        if (columnIndexOfShareType > 0 && !"/".equals(parentPath)) {
            // 非根目录：保留自身第2位，第1位取自父目录的共享类型
            int parentSharetype = cursor.getInt(columnIndexOfShareType);
            shareType = (shareType & 2) | (parentSharetype & 1);
        }

        FileWrapper fileWrapper = new FileWrapper(name, isDir, ctime, filePath, md5, fsid, ownerUk);
        fileWrapper.setParentPath(parentPath);
        fileWrapper.setCategory(category);
        fileWrapper.setServerCTime(sercvreCTime);
        fileWrapper.setServerMTime(serverMTime);
        fileWrapper.setShareType(shareType);
        return fileWrapper;
    }

    @Override
    public String toString() {
        if(cloudFile==null){
            return "null";
        }
        return "FileWrapper [name=" + cloudFile.filename
                + ", isDir="
                + cloudFile.isDir
                + ", size="
                + cloudFile.size
                + ", filePath="
                + cloudFile.path
                + ", fileID="
                + cloudFile.id + ", md5="
                + cloudFile.md5 + ", downloadType="
                + downloadType + "]";
    }

    @Override
    public int getState() {
        return downloadType;
    }

    public void setDownloadType(int state) {
        downloadType = state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must read in the same order writeToParcel writes: the CloudFile first, then the parent path.
     */
    public void readFromParcel(Parcel source) {
        cloudFile = source.readParcelable(CloudFile.class.getClassLoader());
        parentPath = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(cloudFile, flags);
        dest.writeString(parentPath);
    }

    public String getDisplayName() {
        return cloudFile.filename;
    }

    public int getShareType(){
        return cloudFile.shareType;
    }


    /**
     * True for share types 1 and 3, the values from 0 to 3 with the low bit set; after parseCursor
     * that bit may come from the parent folder.
     */
    public boolean isShared(){
        return cloudFile.shareType == 3 || cloudFile.shareType == 1;
    }

    public int getIndex() {
        return index;
    }

    public long getOperatorUk(){
        return cloudFile.operatorUk;
    }

}
