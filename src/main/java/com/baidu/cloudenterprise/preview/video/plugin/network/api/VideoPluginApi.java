/*
 * Sends the two plugin HTTP requests through the shared requester. One downloads the plugin file
 * to disk and reports progress, and the other asks the server for plugin update information based
 * on the CPU and SDK details. Both declare every network, JSON and key-store exception the
 * requester may raise and leave handling to the caller.
 */
package com.baidu.cloudenterprise.preview.video.plugin.network.api;

import android.os.Handler;
import android.text.TextUtils;

import com.baidu.cloudenterprise.base.api.BaseApiRequest;
import com.baidu.cloudenterprise.base.network.ServerUrls;
import com.baidu.cloudenterprise.kernel.net.HttpRequester;
import com.baidu.cloudenterprise.kernel.net.QueryParams;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.preview.video.plugin.network.model.VideoPluginDownloadResult;
import com.baidu.cloudenterprise.preview.video.plugin.network.model.VideoPluginDownloadUrlResponse;
import com.baidu.cloudenterprise.preview.video.plugin.network.parser.FileDownloadParser;
import com.baidu.cloudenterprise.preview.video.plugin.network.parser.VideoPluginDownloadUrlParser;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.json.JSONException;

public class VideoPluginApi extends BaseApiRequest {
    public VideoPluginApi(String accessToken, String appId) {
        super(accessToken, appId);
    }

    public VideoPluginDownloadResult downloadPlugin(String url, String path, Handler handler) throws IOException, RemoteException,
            JSONException, KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException,
            KeyStoreException {
        // Runs a plain GET on the given URL and streams the body to path, with progress messages
        // enabled on the handler.
        VideoPluginDownloadResult result = (VideoPluginDownloadResult) (new HttpRequester<>())
                .execute(buildSimpleGetRequest(url), new FileDownloadParser(path, handler, true));

        return result;
    }

    /**
     * The query always includes sdkver, while cputype and cpuinfo are added only when non-empty.
     * sover is added only when it is zero or more. For sdkVersion "1.2" and soVersion -1, the only
     * query parameter is sdkver=enterprise_1.2.
     */
    public VideoPluginDownloadUrlResponse checkUpdate(String cpuType, String cpuInfo, String sdkVersion, int soVersion) throws IOException, RemoteException,
            JSONException, KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException,
            KeyStoreException {
        // The update endpoint is resolved from the current base URL on each call.
        String url = ServerUrls.getPanBaseUrl() + "api/videosdk/update";

        QueryParams qp = new QueryParams();

        if (!TextUtils.isEmpty(cpuType)) {
            qp.addParam("cputype", cpuType);
        }
        if (!TextUtils.isEmpty(cpuInfo)) {
            qp.addParam("cpuinfo", cpuInfo);
        }
        // The server receives the SDK version with an "enterprise_" prefix, not the raw value.
        qp.addParam("sdkver", "enterprise_" + sdkVersion);

        //获取so版本不成功,不携带该参数
        if (soVersion >= 0) {
            qp.addParam("sover", String.valueOf(soVersion));
        }

        VideoPluginDownloadUrlResponse result = (VideoPluginDownloadUrlResponse) (new HttpRequester<>())
                .execute(buildGetRequest(url, qp), new VideoPluginDownloadUrlParser());

        return result;
    }
}
