/*
 * Builds playable stream URLs for files by filling the ServerUrls streaming templates, appending
 * the common request parameters, and appending a signature when the account has an stoken.
 */
package com.baidu.cloudenterprise.base.network;

import android.net.Uri;
import android.text.TextUtils;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.account.AccountManager.AuthType;
import com.baidu.cloudenterprise.kernel.net.UrlBuilder;

public class StreamingUrlBuilder {
    static int FIRST_CODE = 1072;
    static int SECOND_CODE = 1073;
    static int THIRD_CODE = 1074;
    static int FOURTH_CODE = 1075;

    /**
     * Quality follows the height: below 480 gives the 240 profile, 480 to 719 the 360 profile, and
     * 720 or more the 480 profile. For example, a height of 600 yields M3U8_FLV_264_360. Cookie
     * sessions use the video-play template with no credential in the query. Token sessions put
     * access_token and the encoded token in the leading pair. Either way, the signature uses the
     * token argument.
     */
    public static String buildVideoStreamUrl(String token, int height, String path, long uk) {
        String quality;
        if (height < 480) {
            quality = "M3U8_AUTO_240";
        } else if (height < 720) {
            quality = "M3U8_FLV_264_360";
        } else {
            quality = "M3U8_FLV_264_480";
        }
        String urlTemplate;

        if (AuthType.BDUSS == AccountManager.authType) {
            urlTemplate = String.format(ServerUrls.getVideoPlayUrl(), AccountManager.getInstance()
                    .getCompanyId(), uk, quality, Uri.encode(path));
        } else
            urlTemplate = String.format(ServerUrls.getStreamingTemplateUrl(), "access_token",
                    Uri.encode(token), AccountManager.getInstance().getCompanyId(), uk, quality, Uri.encode(path));
        // The signature is appended to the URL after the common parameters have been added.
        String requestString = UrlBuilder.appendCommonParams(BaseApplication.getInstance(), urlTemplate);
        String stoken = AccountManager.getInstance().getStoken();
        if (!TextUtils.isEmpty(stoken)) {
            return UrlBuilder.appendSignature(requestString, token, stoken);
        }
        return requestString;
    }

    /**
     * Local playback always uses the 480 profile, and owner uk is passed as a string for its slot.
     * A signature is added only when both the stoken and the user name are non-empty, and it uses
     * the user name rather than a token.
     */
    public static String buildLocalStreamUrl(String path, long owner_uk) {
        String urlTemplate = String.format(ServerUrls.getStreamingUrl(),
                AccountManager.getInstance().getCompanyId(), String.valueOf(owner_uk), "M3U8_FLV_264_480",
                Uri.encode(path));
        String requestString = UrlBuilder.appendCommonParams(BaseApplication.getInstance(), urlTemplate);
        String stoken = AccountManager.getInstance().getStoken();
        String username = AccountManager.getInstance().getUserName();
        if (!TextUtils.isEmpty(stoken) & !TextUtils.isEmpty(username)) {
            return UrlBuilder.appendSignature(requestString, username, stoken);
        }
        return requestString;
    }
}
