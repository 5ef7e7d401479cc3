/*
 * Builds a URL query string by appending key=value pairs, and percent-encodes only the values,
 * using Uri.encode.
 */
package com.baidu.cloudenterprise.kernel.net;

import android.net.Uri;

public class QueryParams {
    private String query;

    public void addParam(String key, String value) {
        String finalValue = Uri.encode(value);
        // Calling addParam("a","x y") and then addParam("b","1") gives "a=x%20y&b=1". With no
        // params added, toString returns null.
        if (query == null) {
            query = key + "=" + finalValue;
        } else {
            query += "&" + key + "=" + finalValue;
        }
    }

    @Override
    public String toString() {
        return query;
    }

    public boolean hasParam(String key) {
        return query != null && query.contains(key + "=");
    }
}
