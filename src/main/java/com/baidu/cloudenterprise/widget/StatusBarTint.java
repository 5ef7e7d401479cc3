package com.baidu.cloudenterprise.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Colours the area behind a translucent status bar: a view of the status bar's height laid over
 * the top of the window's decor view.
 */
public class StatusBarTint {

    private final View mStatusBarView;

    public StatusBarTint(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        mStatusBarView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity), Gravity.TOP);
        mStatusBarView.setLayoutParams(params);
        // Hidden until setTintEnabled(true).
        mStatusBarView.setVisibility(View.GONE);
        decorView.addView(mStatusBarView);
    }

    private static int getStatusBarHeight(Activity activity) {
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }

    public void setTintEnabled(boolean enabled) {
        mStatusBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * @param color a colour value (0xAARRGGBB), not a resource id
     */
    public void setTintColor(int color) {
        mStatusBarView.setBackgroundColor(color);
    }
}
