/*
 * ContentItem subtype for a single file entry: resource URL, protocol info, MIME type, size, date
 * and a ResourceItem. It stores values as given and parses none of them.
 */
package com.baidu.cyberplayer.dlna;

public class FileItem extends ContentItem {
    /**
     * The date stays a String exactly as supplied, and size is a long that defaults to 0. Every
     * reference field is null until set.
     */
    private String date;
    private String mimeType;
    private ResourceItem resItem;
    private String resURL;
    private String protocolInfo;
    private long size;

    public ResourceItem getResItem() {
        return this.resItem;
    }

    public void setResItem(ResourceItem resItem) {
        this.resItem = resItem;
    }

    public String getResURL() {
        return this.resURL;
    }

    public void setResURL(String resURL) {
        this.resURL = resURL;
    }

    public String getProtocolInfo() {
        return this.protocolInfo;
    }

    public void setProtocolInfo(String protocolInfo) {
        this.protocolInfo = protocolInfo;
    }

    public long getSize() {
        return this.size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
