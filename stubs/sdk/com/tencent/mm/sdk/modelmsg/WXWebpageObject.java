package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the outside chat SDK's web page object: the page's URL.
 */
public class WXWebpageObject {

    public String webpageUrl;

    public WXWebpageObject() {
    }

    public WXWebpageObject(String url) {
        this.webpageUrl = url;
    }
}
