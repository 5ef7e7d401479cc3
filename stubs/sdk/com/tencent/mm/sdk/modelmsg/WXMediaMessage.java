package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the outside chat SDK's message: a web page with a title, a description and a
 * thumbnail.
 */
public class WXMediaMessage {

    public WXWebpageObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
