/*
 * A FileItem loaded from a File that also carries a MIME type, supplied by the caller through
 * fromPath or setMimeType. Equality compares only the path, ignoring case. The hash lowercases the
 * path with Locale.ROOT, so two paths differing only in letter case hash alike, consistent with
 * equals.
 */
package com.baidu.cloudenterprise.localfile.model;

import java.io.File;
import java.util.Locale;

public class MediaFileItem extends FileItem {

    //对应的minetype类型
    private String mimeType;

    public MediaFileItem(File file) {
        super(file);
    }

    public static MediaFileItem fromPath(String path, String mimetype) {
        File file = new File(path);
        MediaFileItem mediaFileItem = new MediaFileItem(file);
        mediaFileItem.setMimeType(mimetype);
        return mediaFileItem;
    }

    public void setMimeType(String mimetype) {
        this.mimeType = mimetype;
    }

    /**
     * 获取对应的minetype
     */
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public int hashCode() {
        return path.toLowerCase(Locale.ROOT).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MediaFileItem) {
            return path.equalsIgnoreCase(((MediaFileItem) obj).getPath());
        }
        return false;
    }
}
