/*
 * Mutable holder for one HTTP request's URL, method, body and cookie. The URL is fixed at
 * construction, and the other values stay null until their setters are called.
 */
package com.baidu.cloudenterprise.kernel.net;

public class HttpRequest {
    private String url;
    private String method;
    private String body;
    private String cookie;

    public HttpRequest(String url) {
        this.url = url;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getCookie() {
        return cookie;
    }
}
