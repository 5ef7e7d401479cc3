/*
 * Text view that, after each layout pass, aligns wrapped text left and single-line text right.
 */
package com.baidu.cloudenterprise.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 根据内容分行自动调整对齐方式
 */
public class DynamicGravityTextView extends TextView {

    @SuppressWarnings("unused")
    private static final String TAG = "GravityTextView";

    public DynamicGravityTextView(Context context) {
        super(context);
    }

    public DynamicGravityTextView(Context context, AttributeSet attr) {
        super(context, attr);
    };

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Line count is read after the superclass layout so it reflects the current width; two
        // lines give left alignment, while one or zero lines give right.
        if (getLineCount() > 1) {
            setGravity(Gravity.LEFT);
        } else if (getLineCount() <= 1) {
            setGravity(Gravity.RIGHT);
        }
    }

}
