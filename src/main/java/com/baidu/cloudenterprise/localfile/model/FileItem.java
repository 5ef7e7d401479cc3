/*
 * Represents a local file for the file lists. The File constructor reads the name, modification
 * time and canonical path, and sorts the file into a FileType using a MIME table parsed from an
 * XML resource on first lookup. The Parcel constructor sets only fileName and path, and the String
 * constructor sets only path, so for those items type stays EOthers and lastModified stays unset.
 * Equality, hashing and parceling use only fileName and path. FileItemCreator rebuilds items
 * through the Parcel constructor, which reads the two strings in the order writeToParcel writes
 * them.
 */
package com.baidu.cloudenterprise.localfile.model;

import android.content.res.XmlResourceParser;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.base.MimeTypeIds;
import com.baidu.cloudenterprise.localfile.utility.MimeTypeParser;
import com.baidu.cloudenterprise.localfile.utility.MimeTypeRegistry;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class FileItem implements Parcelable {

    /**
     * Type of a file.
     */
    public enum FileType {
        EAudio, EVideo, EImage, EDocument, EInstallPackage, EDirectory, EOthers
    }

    private String displayName;
    private String fileName;
    private Long lastModified;

    /**
     * Held per instance and filled lazily by findMimeType, so each non-directory item built from a
     * File parses the XML resource itself.
     */
    private MimeTypeRegistry mimeTypeMap;
    public String path;
    private FileType type = FileType.EOthers;
    private int selectedState;

    public static final Creator<FileItem> CREATOR = new FileItemCreator();

    /**
     * Reads fileName and then path, matching the write order in writeToParcel; reordering either
     * side would swap the two fields.
     */
    public FileItem(Parcel in) {
        this.fileName = in.readString();
        this.path = in.readString();
    }

    public FileItem(File file) {
        loadFromFile(file);
    }

    public FileItem(String filePath) {
        this.path = filePath;
    }

    private void loadFromFile(File file) {
        if (file == null) {
            return;
        }
        fileName = file.getName();
        lastModified = file.lastModified();
        try {
            // If canonical resolution throws, path keeps its previous value, which is null for an
            // item built from a File.
            path = file.getCanonicalPath();
        } catch (IOException e) {
            // Do nothing now.
        }
        if (file.isDirectory()) {
            type = FileType.EDirectory;
        } else {
            // A table entry starting with "image" gives EImage, one starting with "video" gives
            // EVideo, and the Android package archive type gives EInstallPackage. Every other
            // type, including audio and text, and any name missing from the table, falls to
            // EOthers, because no branch here sets EAudio or EDocument.
            String mimeType = findMimeType(fileName);
            if (mimeType != null) {
                if (mimeType.startsWith("image")) {
                    type = FileType.EImage;
                } else if (mimeType.startsWith("video")) {
                    type = FileType.EVideo;
                } else {
                    if (mimeType.equals("application/vnd.android.package-archive")) {
                        type = FileType.EInstallPackage;
                    } else {
                        type = FileType.EOthers;
                    }
                }
            } else {
                type = FileType.EOthers;
            }
        }
        displayName = fileName;
    }

    /*
     * Load the MIME type table.
     */
    private void loadMimeTypes() {
        MimeTypeParser mtp = new MimeTypeParser();
        // Parses the XML resource MimeTypeIds.mimetypes through the application's resources. Parse
        // and IO errors are swallowed, which leaves mimeTypeMap null.
        XmlResourceParser in = BaseApplication.getInstance().getResources().getXml(MimeTypeIds.mimetypes);
        try {
            mimeTypeMap = mtp.parse(in);
        } catch (XmlPullParserException e) {
            // ignored
        } catch (IOException e) {
            // ignored
        }
    }

    /*
     * Find MIME type of the given file name.
     */
    private String findMimeType(String file_name) {
        if (mimeTypeMap == null) {
            loadMimeTypes();
        }
        return mimeTypeMap.getMimeType(file_name);
    }

    public FileType getType() {
        return type;
    }

    /*
     * Get the last modified time of this file.
     */
    public long getLastModified() {
        return lastModified;
    }

    public void setSelectedState(int state) {
        selectedState = state;
    }

    /*
     * Get the size of this file.
     */
    public long getSize() {
        // Queries the disk on each call rather than caching, so it reflects the current size.
        // File.length gives 0 for a missing file.
        return new File(this.path).length();
    }

    public String getName() {
        // Falls back to the last path segment when fileName is unset, as for items built from a
        // path string; for example "/sdcard/a/b.txt" gives "b.txt".
        return TextUtils.isEmpty(fileName) ? new File(path).getName() : fileName;
    }

    /*
     * Get the path of this file.
     */
    public String getPath() {
        return path;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Combines the fileName and path hashes with the usual multiplier of 31, with null
        // counting as 0, matching the two fields equals compares.
        result = prime * result + ((fileName == null) ? 0 : fileName.hashCode());
        result = prime * result + ((path == null) ? 0 : path.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing with getClass means a FileItem never equals a subclass instance such as
        // MediaFileItem, which keeps equals symmetric with that subclass's case-insensitive
        // override.
        if (getClass() != obj.getClass()) {
            return false;
        }
        FileItem other = (FileItem) obj;
        if (fileName == null) {
            if (other.fileName != null) {
                return false;
            }
        } else if (!fileName.equals(other.fileName)) {
            return false;
        }
        if (path == null) {
            if (other.path != null) {
                return false;
            }
        } else if (!path.equals(other.path)) {
            return false;
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the name and path cross a parcel. type, lastModified and selectedState are not
        // written, so the rebuilt item has their defaults.
        dest.writeString(this.fileName);
        dest.writeString(this.path);
    }
}
