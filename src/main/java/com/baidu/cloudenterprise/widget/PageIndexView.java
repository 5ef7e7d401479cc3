package com.baidu.cloudenterprise.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.cloudenterprise.R;

/**
 * A row of page dots; the dot of the current page uses the selected picture. Layout attributes
 * (WidgetStyleables.PagerIndexView) set the gap and the two pictures.
 */
public class PageIndexView extends LinearLayout {

    private int mIndexMargin;
    private int mNormalResId;
    private int mSelectedResId;
    private int mPagerCount;

    public PageIndexView(Context context) {
        this(context, null);
    }

    public PageIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        TypedArray a = context.obtainStyledAttributes(attrs, WidgetStyleables.PagerIndexView);
        mIndexMargin = a.getDimensionPixelSize(WidgetStyleables.PagerIndexView_indexMargin,
                getResources().getDimensionPixelSize(R.dimen.page_index_margin));
        mNormalResId = a.getResourceId(WidgetStyleables.PagerIndexView_indexNormal,
                R.drawable.page_index_normal);
        mSelectedResId = a.getResourceId(WidgetStyleables.PagerIndexView_indexSelected,
                R.drawable.page_index_selected);
        a.recycle();
    }

    /**
     * Replaces the dots with count new ones and selects the first.
     */
    public void initIndexView(int count) {
        removeAllViews();
        mPagerCount = count;
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                params.leftMargin = mIndexMargin;
            }
            addView(dot, params);
        }
        selectedIndexView(0);
    }

    /**
     * Marks the dot at position; a position without a dot leaves all dots unselected.
     */
    public void selectedIndexView(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i == position ? mSelectedResId
                    : mNormalResId);
        }
    }

    public int getPagerCount() {
        return mPagerCount;
    }
}
