/*
 * Supplies values shared across requests. App version, key and user agent come from a creator
 * registered through setCreater. getCommonParams returns the creator's channel, or, when no
 * creator is set, the Base642 encoding of time, device id and a random number. The URL-encoded
 * device model is cached after its first lookup.
 */
package com.baidu.cloudenterprise.kernel.net;

import android.os.Build;
import android.text.TextUtils;

import com.baidu.cloudenterprise.kernel.device.display.SystemInfoUtil;
import com.baidu.cloudenterprise.kernel.encode.Base642;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestCommonParams {
    private static RequestCommonParamsCreater creater;
    private static String deviceId;

    public interface RequestCommonParamsCreater {
        String getAppVersion();
        String getAppKey();
        String getUserAgent();
        String getChannel();
    }

    public static void setCreater(RequestCommonParamsCreater aCreater) {
        // The first non-null creator registered is kept, and later calls leave it unchanged.
        if(creater == null) {
            creater = aCreater;
        }
    }

    public static String getVersionParam()
    {
        // These getters dereference creater, so a non-null creator must be registered before any
        // of them is called.
        return creater.getAppVersion();
    }

    public static String getAppKeyParam()
    {
        return creater.getAppKey();
    }

    public static String getUserAgentParam()
    {
        return creater.getUserAgent();
    }

    public static String getCommonParams() {
        if (creater == null) {
            return getEncryptedParams();
        } else {
            return creater.getChannel();
        }
    }

    private static String stripControlChars(String input) {
        StringBuffer output = new StringBuffer("");

        if (!TextUtils.isEmpty(input)) {
            output = new StringBuffer(input.length());
            for (int i = 0; i < input.length(); i++) {
                char c = input.charAt(i);
                // Keeps characters from 0x20 upward except DEL 0x7f, dropping ASCII control
                // characters, so "A\tB" becomes "AB".
                if (c >= 0x20 && c != 0x7f) {
                    output.append(c);
                }
            }
        }

        return output.toString();
    }

    private static String encodedModel;
    public static String getEncodedModel() {
        // The result is reused after the first call, and the empty check means an empty result is
        // computed again next time.
        if (TextUtils.isEmpty(encodedModel)) {
            try {
                encodedModel = URLEncoder.encode(Build.MODEL, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                encodedModel = stripControlChars(Build.MODEL);
            }
        }
        return encodedModel;
    }

    /**
     * 获取加密的header参数值
     * 格式：time,deviceId,number
     */
    public static String getEncryptedParams() {
        return Base642.encode(buildParams());
    }

    private static String buildParams() {
        if (TextUtils.isEmpty(deviceId)) {
            // The local IP address is used as the device id, read once and reused unless it was
            // empty.
            deviceId = SystemInfoUtil.getLocalIpAddress();
		}
        long time = System.currentTimeMillis();
        // The cast truncates, so number falls in 0 through 999998.
        int number = (int)(Math.random()*999999);

        // A time of 1000 and a number of 42 give "1000,<deviceId>,42" before encoding.
        return time + "," + deviceId + "," + number;
    }
}
