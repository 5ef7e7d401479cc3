/*
 * Applies a brightness level to one Activity's window and reads the system-wide brightness
 * setting; the two use different scales, 0-100 in and 0-255 out, so a value read cannot be passed
 * straight back in.
 */
package com.baidu.cloudenterprise.kernel.device;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 屏幕亮度帮助类
 */
public class BrightnessUtil {
    /**
     * 设置屏幕亮度
     * 
     * @param brightness
     *            0-100
     * @param activity
     */
    public static void setScreenBrightness(int brightness, Activity activity) {
        // Values of 1 or below become 1, so the window gets at least 0.01 after the divide by 100
        // below; 50 gives 0.5.
        brightness = brightness <= 1 ? 1 : brightness;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();

        lp.screenBrightness = Float.valueOf(brightness / 100.0f);

        activity.getWindow().setAttributes(lp);

        String result = "setScreenBritness:brightness:" + brightness;
    }

    /**
     * 获取屏幕亮度
     * 
     * @param activity
     * @return int 0-255
     */
    public static int getScreenBrightness(Activity activity) {
        // Reads the system setting, not the window override set above, and returns 255 when the
        // setting is absent.
        int screenBrightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                255);

        String result = "getScreenBrightness:screenBrightness:" + screenBrightness;

        return screenBrightness;
    }
}
