/*
 * Wraps the plugin API calls so that callers get result objects instead of exceptions. A new
 * VideoPluginApi is built for each call with the given access token and app id. Any exception it
 * throws is turned into a result carrying the error message.
 */
package com.baidu.cloudenterprise.preview.video.plugin.network.api;

import android.os.Handler;
import android.text.TextUtils;

import com.baidu.cloudenterprise.base.api.ApiUtils;
import com.baidu.cloudenterprise.preview.video.plugin.network.model.VideoPluginDownloadResult;
import com.baidu.cloudenterprise.preview.video.plugin.network.model.VideoPluginDownloadUrlResponse;

public class SafeVideoPluginApi extends ApiUtils {
    public VideoPluginDownloadResult downloadPlugin(String url, String path, Handler handler,
                                                    String accessToken, String appId) {
        // Returns null, not an error result, when the URL is empty.
        VideoPluginDownloadResult result = null;
        if (TextUtils.isEmpty(url)) {
            return result;
        }
        try {
            VideoPluginApi api = new VideoPluginApi(accessToken, appId);
            result = api.downloadPlugin(url, path, handler);
        } catch (final Exception e) {
            // Any failure, whether network, TLS setup or parsing, becomes a result whose error
            // comes from the exception.
            result = new VideoPluginDownloadResult();
            result.setErrorMsg(e);
        }
        return result;
    }

    public VideoPluginDownloadUrlResponse checkUpdate(String cpuType, String cpuInfo, String sdkVersion, int soVersion,
                                                      String accessToken, String appId) {
        VideoPluginDownloadUrlResponse result = null;
        // The update check needs at least one of cpuType or cpuInfo, plus a non-empty sdkVersion;
        // otherwise it returns a "params error" response without calling the server.
        if ((TextUtils.isEmpty(cpuType) && TextUtils.isEmpty(cpuInfo)) || TextUtils.isEmpty(sdkVersion)) {
            result = new VideoPluginDownloadUrlResponse("params error");
            return result;
        }
        try {
            VideoPluginApi api = new VideoPluginApi(accessToken, appId);
            result = api.checkUpdate(cpuType, cpuInfo, sdkVersion, soVersion);
        } catch (final Exception e) {
            // The exception message becomes the response error, so the caller has to check
            // errorMsg rather than catch.
            result = new VideoPluginDownloadUrlResponse(e.getMessage());
            String msg = result.errorMsg;
        }
        return result;
    }
}
