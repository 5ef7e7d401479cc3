/*
 * Holds three string properties on top of a content item: protocol info, resource URL and format,
 * each with a plain getter and setter that do no validation.
 */
package com.baidu.cyberplayer.dlna;

public class ResourceItem extends ContentItem {
    private String protocolInfo;
    private String resURL;
    private String format;

    public String getProtocolInfo() {
        return protocolInfo;
    }

    public void setProtocolInfo(String protocolInfo) {
        this.protocolInfo = protocolInfo;
    }

    public String getResURL() {
        return resURL;
    }

    public void setResURL(String resURL) {
        this.resURL = resURL;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

}
