/*
 * Holds the strings describing media for IDLNAServiceProvider.setMediaMetaData: video URL, title
 * and MIME type, plus a script URL, its MIME type and an opened flag. It has no logic beyond
 * getters and setters.
 */
package com.baidu.cyberplayer.dlna;

public class AVMetaData {
    /**
     * Every string starts as an empty string rather than null, so a getter returns "" until its
     * setter runs. The setters do not reject null.
     */
    private String videoURL = "";
    private String scriptURL = "";
    private String title = "";
    private String mimeType = "";
    private String scriptMimeType = "";
    /**
     * Starts as true, unlike the empty defaults of the string fields.
     */
    private boolean scriptOpened = true;

    public String getScriptMimeType() {
        return this.scriptMimeType;
    }

    public void setScriptMimeType(String scriptMimeType) {
        this.scriptMimeType = scriptMimeType;
    }

    public String getVideoURL() {
        return this.videoURL;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }

    public String getScriptURL() {
        return this.scriptURL;
    }

    public void setScriptURL(String scriptURL) {
        this.scriptURL = scriptURL;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setScriptOpened(boolean scriptOpened) {
        this.scriptOpened = scriptOpened;
    }

    public boolean getScriptOpened() {
        return this.scriptOpened;
    }
}
