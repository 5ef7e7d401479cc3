/*
 * Captures screen metrics from the first Activity passed in and keeps its density for dp
 * conversions. It persists the pixel size to ConfigStore, so the size getters can return a stored
 * value before initDisplayMetrics has run. The Context-based conversions read that Context's own
 * metrics instead of the cached density.
 */
package com.baidu.cloudenterprise.kernel.device.display;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore;

public class DisplayUtil {
    /**
     * display density
     */
    private static float density = 1.0f;

    /**
     * DisplayMetrics
     */
    private static DisplayMetrics displayMetrics;

    /**
     * Init display metrics with activity.
     *
     * @param activity Activity
     */
    public static void initDisplayMetrics(Activity activity) {
        // Only the first call fills the metrics; later calls, even from another Activity, leave
        // the values and stored sizes as they were.
        if (displayMetrics == null) {
            synchronized (DisplayUtil.class) {
                if (displayMetrics == null) {
                    displayMetrics = new DisplayMetrics();
                }
            }

            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            density = displayMetrics.density;

            ConfigStore.getInstance().putInt("display_screen_height", displayMetrics.heightPixels);
            ConfigStore.getInstance().putInt("display_screen_width", displayMetrics.widthPixels);
            ConfigStore.getInstance().commit();
        }
    }

    /**
     * getter
     */
    public static float getDensity() {
        return density;
    }

    /**
     * getter
     */
    public static DisplayMetrics getDisplayMetrics() {
        return displayMetrics;
    }

    /**
     * getter
     */
    public static int getScreenHeight() {
        int height = 0;
        if (displayMetrics != null) {
            height = displayMetrics.heightPixels;
        }

        // Zero means no metrics yet, so the stored height is used, or 0 if none was ever stored.
        if (height == 0) {
            height = ConfigStore.getInstance().getInt("display_screen_height", 0);
        }

        return height;
    }

    /**
     * getter
     */
    public static int getScreenWidth() {
        int width = 0;
        if (displayMetrics != null) {
            width = displayMetrics.widthPixels;
        }

        if (width == 0) {
            width = ConfigStore.getInstance().getInt("display_screen_width", 0);
        }

        return width;
    }

    /**
     * dp convert to px
     */
    public static int dpToPx(int dp) {
        // Truncates: 3dp at density 1.5 gives 4.5, returned as 4.
        return (int) (dp * density);
    }

    public static int dpToPx(Context context, float dp) {
        if (context == null) {
            // Without a Context, the dp value is returned truncated and unscaled.
            return (int) dp;
        }
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds: 3dp at density 1.5 gives 5.0, returned as 5.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * dp convert to sp
     */
    public static int dpToSp(Context context, float dpValue) {
        if (context == null) {
            return (int) dpValue;
        }
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Example: 30dp with density 3 and scaledDensity 3 gives 30. With scaledDensity 3.45 it
        // gives 26.
        return (int) (context.getResources().getDisplayMetrics().density * dpValue / fontScale + 0.5f);
    }
}
