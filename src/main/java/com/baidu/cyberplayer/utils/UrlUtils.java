package com.baidu.cyberplayer.utils;

import java.net.URL;

/**
 * General purpose URL utility methods.
 *
 */
public class UrlUtils {

    /**
     * 0x80 << 12 = 128 * 4096 = 524288.
     */
    private static int bufferSize = 0x80 << 12;
    // URL-specific methods

    /**
     * Check if a string represents a valid URL.
     *
     * @return True if the string is a URL, false otherwise.
     */

    public static final boolean isUrl(String s) {
        boolean result = false;
        try {
            URL url = new URL(s);
            if (null != url) {
                result = true;
            }
        } catch (Exception ex) {
            result = false;
        }

        return (result);
    }

    /**
     * Get the host name in a string.
     *
     * @return Host name, or empty string if an error occurred.
     */

    public static final String getHost2(String url) {
        String result = "";
        try {
            URL urlx = new URL(url);
            result = urlx.getHost();
        } catch (Exception ex) {
        }

        return (result);
    }

    /**
     * Get the port number in a string.
     *
     * @return Port number, or 80 if an error occurred.
     */

    public static final int getPort2(String url) {
        int result = 80;
        try {
            URL urlx = new URL(url);
            result = urlx.getPort();
            result = (result <= 0) ? urlx.getDefaultPort() : result;
            result = (result <= 0) ? 80 : result;
        } catch (Exception ex) {
        }

        return (result);
    }

    public static final String buildHttpUrl(String host, int port) {
        String url = "http://" + host + ":" + port;
        return (url);
    }

    /**
     * Extracts the path from a URL.
     *
     * If only a path is passed, it just normalizes it.
     *
     * @param url URL as a String.
     * @param bIncludeQuery If true, then query string followed by question mark
     *            ('?'), if any, is appended to the path.
     * @return Path only.
     */

    public static final String getPath(String url, boolean bIncludeQuery) {
        String path = "";
        if (!isUrl(url)) {
            path = url;
            if (path.length() > 0 && path.charAt(0) != '/') {
                path = "/" + path;
            }
        } else {
            try {
                URL urlx = new URL(url);
                path = urlx.getPath();
                if (bIncludeQuery) {
                    String query = urlx.getQuery();
                    if (query != null && !query.equals("")) {
                        path += "?" + query;
                    }
                }
                if (path.endsWith("/")) {
                    path = path.substring(0, path.length() - 1);
                }
            } catch (Exception ex) {
            }
        }

        return (path);
    }

    public static final String getPathWithQuery(String url) {
        return (getPath(url, true));
    }

    /**
     * Returns "" for a malformed url. The path goes through getPathWithQuery, so a relative path
     * gains a leading '/'.
     */
    public static final String getOriginWithPath(String url, String path) {
        String result = "";
        try {
            URL urlx = new URL(url);
            result = urlx.getProtocol() + "://" + urlx.getHost() + ":"
                    + (urlx.getPort() > 0 ? urlx.getPort() : urlx.getDefaultPort())
                    + getPathWithQuery(path);
        } catch (Exception ex) {
        }
        return (result);
    }

    public static final int getBufferSize() {
        return bufferSize;
    }



}
