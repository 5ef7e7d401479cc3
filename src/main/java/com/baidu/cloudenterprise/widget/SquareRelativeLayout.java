/*
 * A square RelativeLayout: it resolves its width from the width spec, then measures the layout and
 * its children with that width as an exact spec on both axes.
 */
package com.baidu.cloudenterprise.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {
    private static final String TAG = "CategoryItemView";

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height resolved here is only set briefly; super.onMeasure replaces both measured
        // sides.
        int w = getDefaultSize(0, widthMeasureSpec);
        int h = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(w, h);
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        // The width spec is passed for both axes, so children are laid out inside a square whose
        // side is the measured width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
