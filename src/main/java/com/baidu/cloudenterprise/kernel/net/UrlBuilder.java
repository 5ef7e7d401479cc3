/*
 * Builds request URLs and query parameters for network calls by adding the network type, a fixed
 * set of common client parameters, and a signature with its timestamp. To sign, it reads an
 * encoded session key from ConfigStore2, decodes it with Base642, and runs Rc4Cipher over it keyed
 * by the uid. It then hashes that key together with the hashed bduss, the uid, the timestamp and
 * AppInfo.extraTag. Each append or add method comes in two forms: a string form that returns a new
 * URL, and a QueryParams form that adds to the given query. Both forms skip the work when the
 * parameter is already present.
 */
package com.baidu.cloudenterprise.kernel.net;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.android.common.util.CommonParam;
import com.baidu.cloudenterprise.kernel.AppInfo;
import com.baidu.cloudenterprise.kernel.device.network.NetworkUtils;
import com.baidu.cloudenterprise.kernel.encode.Base642;
import com.baidu.cloudenterprise.kernel.encode.HashUtils;
import com.baidu.cloudenterprise.kernel.encode.Rc4Cipher;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;

public class UrlBuilder {
    // Signature over the hashed BDUSS, uid, session key, timestamp and device id.
    private static String computeSignature(String bduss, String uid, String timestamp) {
        // Any empty input yields null, and the callers then leave the URL unsigned.
        if (TextUtils.isEmpty(bduss) || TextUtils.isEmpty(uid) || TextUtils.isEmpty(timestamp)) {
            return null;
        }

        // A missing stored key also yields null, so nothing is ever signed with an empty key.
        String key = decryptSessionKey(uid);

        if (TextUtils.isEmpty(key)) {
            return null;
        }

        String enBduss = "bduss:";
        enBduss += bduss;

        // Only the hashed form of bduss goes into the final hash.
        String bdusskey = HashUtils.hash(bduss);
        if (TextUtils.isEmpty(bdusskey)) {
            return null;
        }
        String enbdusskey = "sha1 bduss:";
        enbdusskey += bdusskey;

        String enuid = "uid:";
        enuid += uid;

        String enkey = "";
        enkey += key;

        String ents = "timestamp:";
        ents += timestamp;

        String endevuid = "AppCommon" + ".DEVUID:";
        endevuid += AppInfo.extraTag;

        // The parts are joined without separators in this fixed order, so changing the order
        // changes every signature.
        String all = bdusskey;
        all += uid;
        all += key;
        all += timestamp;
        all += AppInfo.extraTag;
        return HashUtils.hash(all);
    }

    // Decodes the stored session key and decrypts it with the uid.
    private static String decryptSessionKey(String uid) {
        // Returns null when nothing has been stored under net_param_sk.
        String eninfo = ConfigStore2.getInstance().getString("net_param_sk");
        String key = null;
        if (TextUtils.isEmpty(eninfo)) {
            return null;
        }
        String eninfo51 = "uinfo:";
        eninfo51 += eninfo;

        // The decoded bytes are cipher text; rc4Process keyed by the uid turns them into the key,
        // so the same stored value gives a different key for a different uid.
        byte[] bytes = Base642.decode(eninfo);

        String tkey = "";
        tkey += new String(bytes);

        String utoken = "uid:";
        utoken += uid;

        // new String uses the platform default charset.
        key = new String(Rc4Cipher.rc4Process(bytes, uid));

        String enkey = "";
        enkey += key;

        return key;
    }


    /**
     * Appends network_type at most once. The URL comes back unchanged when the context is null,
     * the URL is empty, a network_type parameter already exists, or NetworkUtils reports an empty
     * type.
     */
    public static String appendNetworkType(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return url;
        }
        if (url.contains("&network_type=") || url.contains("?network_type=")) {
            return url;
        }
        String networkType = NetworkUtils.getNetworkType(context);
        if (!TextUtils.isEmpty(networkType)) {
            url += url.contains("?") ? "&" : "?";
            url += "network_type" + "=" + networkType;
        }
        return url;
    }

    /**
     * Applies the same rules as appendNetworkType, but to a QueryParams instead of a string.
     */
    public static void addNetworkType(Context context, QueryParams query) {
        if (context == null || query == null) {
            return;
        }
        if (query.hasParam("network_type")) {
            return;
        }
        String networkType = NetworkUtils.getNetworkType(context);
        if (!TextUtils.isEmpty(networkType)) {
            query.addParam("network_type", networkType);
        }
    }

    public static String appendCommonParams(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        // Every parameter here is joined with '&' and none with '?', so the given URL is expected
        // to carry a query already.
        String ret = url + "&devuid=";
        ret += Uri.encode(AppInfo.extraTag);
        ret += "&clienttype=";
        ret += RequestCommonParams.getAppKeyParam();
        ret += "&channel=";
        ret += Uri.encode(RequestCommonParams.getVersionParam());
        ret += "&version=";
        ret += Uri.encode(AppInfo.appVersion);
        ret += "&logid=";
        ret += RequestCommonParams.getCommonParams();

        // Without a context, the result has neither cuid nor network_type. With one, cuid is
        // added, and appendNetworkType adds network_type unless it is already there.
        return context == null ? ret : appendNetworkType(context, ret + "&cuid=" + CommonParam.getCUID(context));
    }

    public static String appendSignature(String url, String bduss, String uid) {
        // A URL that already carries rand= counts as signed and is returned as it is, and so is
        // any call with empty credentials.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(bduss) || TextUtils.isEmpty(url)
                || url.contains("&rand=") || url.contains("?rand=")) {
            return url;
        }

        boolean hasTimestamp = false;
        String timestamp = null;

        // If the URL already holds time=, that value is signed and no second time parameter is
        // added. Otherwise the current epoch second is used and appended.
        if (url.contains("&time=") || url.contains("?time=")) {
            hasTimestamp = true;
        }

        if (hasTimestamp) {
            int pos = url.indexOf("&time=");

            if (pos == -1) {
                pos = url.indexOf("?time=");
            }

            // "&time=" and "?time=" are both six characters long, so the same offset works for
            // either match.
            pos += "&time=".length();
            int endpos = pos + 10;

            try {
                timestamp = url.substring(pos, Math.min(endpos, url.length()));
            } catch (Exception ex) {
            }

            String endtime = "" + timestamp;
            // At most ten characters after time= are taken. For example, "&time=12345" gives
            // "12345", which is shorter than ten, so the URL is returned unsigned.
            if (TextUtils.isEmpty(timestamp) || timestamp.length() < 10) {
                return url;
            }

        } else {
            timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
        }

        // A null signature, from a missing key or a failed hash, leaves the URL unchanged.
        String signature = computeSignature(bduss, uid, timestamp);

        if (!TextUtils.isEmpty(signature)) {
            String uri = url;
            uri += uri.contains("?") ? "&" : "?";
            uri += "rand";
            uri += "=";
            uri += signature;

            // rand always comes before time in the result; for example, "p?a=1" becomes
            // "p?a=1&rand=S&time=T".
            if (!hasTimestamp) {
                uri += uri.contains("?") ? "&" : "?";
                uri += "time";
                uri += "=";
                uri += timestamp;
            }
            return uri;
        }
        return url;
    }

    /**
     * QueryParams form of appendSignature with the same checks. The url is only inspected for
     * existing rand and time values, and query must be non-null once a signature is produced.
     */
    public static void addSignature(String url, QueryParams query, String bduss, String uid) {
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(bduss) || TextUtils.isEmpty(url)
                || url.contains("&rand=") || url.contains("?rand=")) {
            return;
        }

        boolean hasTimestamp = false;
        String timestamp = null;

        if (url.contains("&time=") || url.contains("?time=")) {
            hasTimestamp = true;
        }

        if (hasTimestamp) {
            int pos = url.indexOf("&time=");

            if (pos == -1) {
                pos = url.indexOf("?time=");
            }

            pos += "&time=".length();
            int endpos = pos + 10;
            try {
                timestamp = url.substring(pos, Math.min(endpos, url.length()));
            } catch (Exception ex) {
            }

            String endtime = "" + timestamp;
            if (TextUtils.isEmpty(timestamp) || timestamp.length() < 10) {
                return;
            }
        } else {
            timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
        }

        String signature = computeSignature(bduss, uid, timestamp);

        if (!TextUtils.isEmpty(signature)) {
            query.addParam("rand", signature);
            if (!hasTimestamp) {
                query.addParam("time", timestamp);
            }
        }
    }
}
