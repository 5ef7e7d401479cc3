/*
 * Produces one device identifier per process, resolving it once into a static field and returning
 * it reversed on every call. Resolution first tries the telephony device ID. An empty or zero ID
 * is replaced with an encoded MD5 of the ID, the Android ID and the phone number. When telephony
 * yields nothing, it falls back to the IMEI helper and then the CUID. On API 23 and up, the
 * telephony path is taken only when READ_PHONE_STATE is granted.
 */
package com.baidu.cloudenterprise.kernel.device.display;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.android.common.util.CommonParam;
import com.baidu.android.common.util.DeviceId;
import com.baidu.cloudenterprise.kernel.encode.Md5Util;

public class DeviceIdUtil {
    /**
     * device ID
     */
    private static String deviceId;

    /**
     * Get the device ID, returned as the reversed string of the resolved ID.
     *
     * @param context Context
     *
     * @return device ID
     */
    public static String getDeviceId(Context context) {
        String deviceId = resolveDeviceId(context);
        // Reversal happens on each call; the cached field keeps the unreversed ID.
        return reverseString(deviceId);
    }

    private static String resolveDeviceId(Context context) {
        if (deviceId == null) {
            if (Build.VERSION.SDK_INT >= 23) {
                resolveDeviceIdApi23(context);
            } else {
                resolveDeviceIdLegacy(context);
            }
        }
        String result = "get IMEI by DeviceIdHelper : " + deviceId;

        return deviceId;
    }

    @TargetApi(23)
    private static String resolveDeviceIdApi23(Context context) {
        if (deviceId != null) {
            return deviceId;
        }

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            deviceId = resolveDeviceIdLegacy(context);
        } else {

            // without READ_PHONE_STATE, fall back to the IMEI helper or the CUID
            String imei = DeviceId.getIMEI(context);
            if (TextUtils.isEmpty(imei)) {
                deviceId = CommonParam.getCUID(context);
            } else {
                deviceId = imei;
            }
        }


        return deviceId;
    }

    private static String resolveDeviceIdLegacy(Context context) {
        if (deviceId != null) {
            return deviceId;
        }
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (null != tel) {
            try {
                // Concatenation turns a null device ID into the text "null", which this check does
                // not match; the check after this block catches it in the cached field.
                String deviceId = "" + tel.getDeviceId();
                if (TextUtils.isEmpty(deviceId) || "000000000000000".equals(deviceId)) {
                    String number = "" + tel.getLine1Number();
                    String androidId = "" + Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    deviceId = encodeId(Md5Util.md5Hex(deviceId + androidId + number, false));
                }
                // Caches before the fallback check; a SecurityException skips this and leaves the
                // field null, so the fallback below runs.
                DeviceIdUtil.deviceId = deviceId;
            } catch (SecurityException e) {
                e.getMessage();
            }
        }

        // This deviceId is the static field again, since the local one ended with the try block.
        if (null == tel || TextUtils.isEmpty(deviceId) || "null".equals(deviceId)) {
            String imei = DeviceId.getIMEI(context);
            if (TextUtils.isEmpty(imei)) {
                deviceId = CommonParam.getCUID(context);
            } else {
                deviceId = imei;
            }
        }

        return deviceId;
    }

    /**
     * 字符串反转
     */
    private static String reverseString(String origin) {
        StringBuffer sb = new StringBuffer();
        for (int i = origin.length() - 1; i >= 0; i--) {
            sb.append(origin.charAt(i));
        }
        return sb.toString();
    }

    /**
     * 编码
     */
    private static String encodeId(String rawDeviceId) {
        // Output is "D0", then the first half, four picked characters and the second half,
        // upper-cased, so a 32-character input yields 38 characters.
        StringBuffer result = new StringBuffer();

        // 拼前缀：D0
        result.append("D0");
        // 截取前一半
        result.append(rawDeviceId.substring(0, rawDeviceId.length() / 2));

        // Needs at least three characters and a hex digit at index 2. Example: length 32 with 'a'
        // at index 2 gives start 10, picking indexes 11, 19, 27 and 3 (35 mod 32).
        int startIndex = Integer.parseInt(Character.toString(rawDeviceId.charAt(2)), 16);
        for (int i = 0; i < 4; i++) {
            result.append(rawDeviceId.charAt((startIndex + i * 8 + 1) % rawDeviceId.length()));
        }

        // 拼后缀：后一半
        result.append(rawDeviceId.substring(rawDeviceId.length() / 2));

        // 转大写
        return result.toString().toUpperCase();
    }
}
