package com.baidu.cloudenterprise.widget;

import android.content.Context;
import android.widget.Toast;

import com.baidu.cloudenterprise.BaseApplication;

/**
 * Short and long toasts. The overloads without a context show through the application context,
 * so they work from any screen or from code that holds none.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static void showToast(int resId) {
        showToast(BaseApplication.getContext(), resId);
    }

    public static void showToast(String text) {
        showToast(BaseApplication.getContext(), text);
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }
}
