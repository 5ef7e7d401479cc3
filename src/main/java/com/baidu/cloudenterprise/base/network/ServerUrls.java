/*
 * Supplies the server URLs and passport settings the client uses, each overridable through a debug
 * setting. Most domain getters return a production https address unless their debug key is set. In
 * that case the host text is replaced by the trimmed custom value and toHttpUrl lowers the scheme
 * to http. Templates carry format slots that callers fill with String.format, as
 * StreamingUrlBuilder does. Passport getters fall back to AccountManager values.
 */
package com.baidu.cloudenterprise.base.network;

import android.net.Uri;
import android.text.TextUtils;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.kernel.AppInfo;
import com.baidu.cloudenterprise.kernel.debug.DebugSettings;
import com.baidu.cloudenterprise.kernel.net.RequestCommonParams;
import com.baidu.sapi2.utils.enums.Domain;

public class ServerUrls {

    /**
     * The %s slots are path, size and cid, in that order. app_id is fixed when the class is
     * initialised.
     */
    private static final String PCS_URL_TEMPLATE =
            "https://pcs.baidu.com/rest/2.0/pcs/thumbnail?method=generate&path=%s&quality=80&size=%s&app_id="
                    + AppInfo.appId + "&cid=%s";

    /**
     * Slots in order: path, uploadid, upload_sign and partoffset as strings, then partseq and
     * owner_uk as %d. Those last two must be integral values, or String.format throws
     * IllegalFormatConversionException.
     */
    private static final String PCS_UPLOAD_URL_TEMPLATE =
            "https://c.pcs.baidu.com/rest/2.0/pcs/superfile2?method=upload"
                    + "&type=tmpfile&path=%s&uploadid=%s&upload_sign=%s&partoffset=%s"
                    + "&partseq=%d&owner_uk=%d&app_id=" + AppInfo.appId;
    /**
     * Uri.encode runs once here, so the URL ends with t=%25%40 and holds no format specifier.
     */
    private static final String CONNECT_IMAGE_URL =
            "http://pan.baidu.com/res/static/thirdparty/connect.jpg?t=" + Uri.encode("%@");

    public static String getPcsUrl() {
        String customPcsDomain = DebugSettings.getInstance().getSetting("pcs_domain");
        if (!TextUtils.isEmpty(customPcsDomain)) {
            return toHttpUrl(PCS_URL_TEMPLATE.replace("pcs.baidu.com", customPcsDomain.trim()));
        }
        return PCS_URL_TEMPLATE;
    }

    public static String getPanUrl() {
        String customPanDomain = DebugSettings.getInstance().getSetting("pan_domain");
        if (!TextUtils.isEmpty(customPanDomain)) {
            return toHttpUrl("https://eyun.baidu.com/rest/2.0/dss/".replace("eyun.baidu.com", customPanDomain.trim()));
        }
        return "https://eyun.baidu.com/rest/2.0/dss/";
    }

    /**
     * Numbered slots are cid, owner uk, quality type and encoded path, as filled by
     * StreamingUrlBuilder.
     */
    public static String getStreamingUrl() {
        String customPanDomain = DebugSettings.getInstance().getSetting("pan_domain");
        if (!TextUtils.isEmpty(customPanDomain)) {
            return toHttpUrl("https://eyun.baidu.com/enterprise/file/streaming?cid=%1$s&owner_uk=%2$s&type=%3$s&path=%4$s"
                    .replace("eyun.baidu.com", customPanDomain.trim()));
        }
        return "https://eyun.baidu.com/enterprise/file/streaming?cid=%1$s&owner_uk=%2$s&type=%3$s&path=%4$s";
    }

    /**
     * Two extra leading slots take a parameter name and value, so the first two format arguments
     * become name=value at the head of the query.
     */
    public static String getStreamingTemplateUrl() {
        String customPanDomain = DebugSettings.getInstance().getSetting("pan_domain");
        if (!TextUtils.isEmpty(customPanDomain)) {
            return toHttpUrl("https://eyun.baidu.com/enterprise/file/streaming?%1$s=%2$s&cid=%3$s&owner_uk=%4$s&type=%5$s&path=%6$s"
                    .replace("eyun.baidu.com", customPanDomain.trim()));
        }
        return "https://eyun.baidu.com/enterprise/file/streaming?%1$s=%2$s&cid=%3$s&owner_uk=%4$s&type=%5$s&path=%6$s";
    }

    /**
     * Reads its own key, video_play_domain, but shares its default address and slot layout with
     * getStreamingUrl.
     */
    public static String getVideoPlayUrl() {
        String customPcsDomain = DebugSettings.getInstance().getSetting("video_play_domain");
        if (!TextUtils.isEmpty(customPcsDomain)) {
            return toHttpUrl("https://eyun.baidu.com/enterprise/file/streaming?cid=%1$s&owner_uk=%2$s&type=%3$s&path=%4$s"
                    .replace("eyun.baidu.com", customPcsDomain.trim()));
        }
        return "https://eyun.baidu.com/enterprise/file/streaming?cid=%1$s&owner_uk=%2$s&type=%3$s&path=%4$s";
    }


    public static String getPcsUploadUrl() {
        String customPcsUploadDomain = DebugSettings.getInstance().getSetting("pcs_upload_domain");
        if (!TextUtils.isEmpty(customPcsUploadDomain)) {
            return toHttpUrl(PCS_UPLOAD_URL_TEMPLATE.replace("c.pcs.baidu.com", customPcsUploadDomain.trim()));
        }
        return PCS_UPLOAD_URL_TEMPLATE;
    }

    /**
     * getPanBaseUrl and getPanRootUrl read the same key and return the same value. The downloader
     * matches the invite QR-code URL against this base, so a debug override changes that match
     * too.
     */
    public static String getPanBaseUrl() {
        String customPanUrl = DebugSettings.getInstance().getSetting("pan_domain");
        if (!TextUtils.isEmpty(customPanUrl)) {
            return toHttpUrl("https://eyun.baidu.com/".replace("eyun.baidu.com", customPanUrl.trim()));
        }
        return "https://eyun.baidu.com/";
    }

    public static String getPanRootUrl() {
        String customUpdateUrl = DebugSettings.getInstance().getSetting("pan_domain");
        if (!TextUtils.isEmpty(customUpdateUrl)) {
            return toHttpUrl("https://eyun.baidu.com/".replace("eyun.baidu.com", customUpdateUrl.trim()));
        }
        return "https://eyun.baidu.com/";
    }

    /**
     * Unlike the other domain getters, this keeps its http scheme and does not go through
     * toHttpUrl.
     */
    public static String getConnectImageUrl() {
        String customUpdateUrl = DebugSettings.getInstance().getSetting("pan_domain");
        if (!TextUtils.isEmpty(customUpdateUrl)) {
            return CONNECT_IMAGE_URL.replace("pan.baidu.com", customUpdateUrl.trim());
        }
        return CONNECT_IMAGE_URL;
    }
    
    /**
     * Passport getters return the trimmed debug value when set. Otherwise tpl falls back to the
     * API key and appid to the API secret.
     */
    public static String getPassportKey(){
        String customPassportKey = DebugSettings.getInstance().getSetting("passport_key");
        if(!TextUtils.isEmpty(customPassportKey)){
            return customPassportKey.trim();
        }
        return AccountManager.getInstance().getSignKey();
    }
    
    public static String getPassportTpl(){
        String customPassportTpl = DebugSettings.getInstance().getSetting("passport_tpl");
        if(!TextUtils.isEmpty(customPassportTpl)){
            return customPassportTpl.trim();
        }
        return AccountManager.getInstance().getApiKey();
    }
    
    public static String getPassportAppId(){
        String customPassportAppId = DebugSettings.getInstance().getSetting("passport_appid");
        if(!TextUtils.isEmpty(customPassportAppId)){
            return customPassportAppId.trim();
        }
        return AccountManager.getInstance().getApiSecret();
    }

    /**
     * Only the exact values rd_passport and qa_passport select a non-online environment. A missing
     * or any other value means online.
     */
    public static Domain getEnvDomain() {
        String customEnvType = DebugSettings.getInstance().getSetting("env_type");
        if (TextUtils.isEmpty(customEnvType)) {
            return Domain.DOMAIN_ONLINE;
        }

        if ("rd_passport".equals(customEnvType)) {
            return Domain.DOMAIN_RD;
        } else if ("qa_passport".equals(customEnvType)) {
            return Domain.DOMAIN_QA;
        } else {
            return Domain.DOMAIN_ONLINE;
        }
    }

    public static String getStatisticsUrl() {

        // Built on each call from the current client and account values, and not affected by any
        // debug override.
        return String.format("http://update.pan.baidu.com/enterprise/statistics?clienttype=%s&devuid=%s&channel=%s&version=%s&cid=%s",
                Uri.encode(RequestCommonParams.getAppKeyParam()), Uri.encode(AppInfo.extraTag), Uri.encode(RequestCommonParams.getVersionParam()), Uri.encode(AppInfo.appVersion),
                AccountManager.getInstance().getCompanyId());
    }

    public static boolean isHttpUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    private static String toHttpUrl(String input) {
        if (input.startsWith("https://")) {
            return input.replaceAll("https://", "http://");
        }
        return input;
    }
}
