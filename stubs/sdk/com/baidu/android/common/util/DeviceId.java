package com.baidu.android.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Stand-in for the outside device-id SDK: the phone's IMEI, or "" when the device has none or the
 * app may not read it.
 */
public class DeviceId {

    public static String getIMEI(Context context) {
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String imei = tel == null ? null : tel.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }
}
