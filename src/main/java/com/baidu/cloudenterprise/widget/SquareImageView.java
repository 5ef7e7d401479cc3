/*
 * A square ImageView: the width is resolved from the width spec, and the height is set equal to
 * it.
 */
package com.baidu.cloudenterprise.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // The height spec is never read, so the width alone decides both sides.
        int mWidth = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(mWidth, mWidth);
    }
}
