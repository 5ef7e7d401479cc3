/*
 * Template for building HttpRequest objects. Subclasses supply URL construction, the final
 * parameter set and per-request preparation, and the base class fixes the order of those steps.
 * POST requests carry the parameters as the body, while GET requests put them in the URL.
 */
package com.baidu.cloudenterprise.kernel.net;

import org.json.JSONException;

public abstract class HttpRequestFactory {
    protected HttpRequest buildPostRequest(String path, QueryParams params) throws JSONException {
        String url;
        try {
            url = buildUrl(path, null);
        } catch (SecurityException e) {
            // A SecurityException from buildUrl is rethrown as JSONException, so callers handle
            // only the declared checked type.
            throw new JSONException("SecurityException");
        }
        QueryParams finalParams = buildParams(params);
        HttpRequest request = new HttpRequest(url);
        request.setMethod("POST");
        // prepareRequest runs before the body is set, so for POST it sees a request with a URL and
        // method but no body yet.
        prepareRequest(request);
        if (finalParams != null) {
            request.setBody(finalParams.toString());
        }
        return request;
    }

    protected HttpRequest buildGetRequest(String path, QueryParams params) throws JSONException {
        String url;
        try {
            // For GET, buildParams also runs inside the try, so a SecurityException from it is
            // converted too.
            QueryParams finalParams = buildParams(params);
            url = buildUrl(path, finalParams);
        } catch (SecurityException e) {
            throw new JSONException("SecurityException");
        }
        HttpRequest request = new HttpRequest(url);
        request.setMethod("GET");
        prepareRequest(request);
        return request;
    }

    protected HttpRequest buildSimpleGetRequest(String path) throws JSONException {
        return buildGetRequest(path, null);
    }

    protected abstract String buildUrl(String path, QueryParams queries);
    protected abstract <T extends HttpRequest> void prepareRequest(T request);
    protected abstract QueryParams buildParams(QueryParams params);
}
