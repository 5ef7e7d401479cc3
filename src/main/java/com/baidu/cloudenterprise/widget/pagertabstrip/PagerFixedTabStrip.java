/*
 * Draws one equal-width tab per page of a ViewPager and an indicator under the current tab.
 * setViewPager links the two: it adds a PageListener to the pager and a DataSetObserver to its
 * adapter, then createTabs builds the tab children. PageListener keeps mCurrentPosition and
 * mPositionOffset in step with the pager's scrolling, and onDraw places the indicator between the
 * current tab and the next one from them. initTabPosition and tab clicks use mViewPager, so
 * setViewPager has to be called before them. A listener from setOnPageChangeListener gets each
 * pager event after the strip has used it.
 */
package com.baidu.cloudenterprise.widget.pagertabstrip;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.widget.WidgetStyleables;

/**
 * A row of equally wide tabs for a ViewPager, one per page, with an indicator line under the
 * current tab that follows the pager's scrolling. Tapping a tab shows its page. Tabs are the
 * adapter's own views when it is a PagerTabProvider, and text views of the page titles otherwise.
 * Layout attributes (WidgetStyleables.PagerTabStrip) set the indicator, the dividers and the text.
 */
public class PagerFixedTabStrip extends LinearLayout {

    /**
     * Null until setViewPager.
     */
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mOnPageChangeListener;

    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mIndicatorRect = new RectF();
    private int mIndicatorBottomPadding;
    private int mIndicatorCorner;
    private int mIndicatorHeight;
    private int mIndicatorWidthPadding;
    private int mTabPadding;
    private int mTabTextAppearance;

    /**
     * Index of the tab the indicator starts from, and the fraction from 0 to 1 of the way to the
     * next tab.
     */
    private int mCurrentPosition;
    private float mPositionOffset;

    /**
     * Any adapter change rebuilds all tabs and their click listeners and selects the pager's
     * current item again.
     */
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            createTabs();
        }
    };

    public PagerFixedTabStrip(Context context) {
        this(context, null);
    }

    public PagerFixedTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // A LinearLayout normally skips onDraw, which is where the indicator is drawn.
        setWillNotDraw(false);

        TypedArray a = context.obtainStyledAttributes(attrs, WidgetStyleables.PagerTabStrip);
        // Paddings and the corner default to 0; the indicator colour, indicator height and text
        // appearance fall back to app resources.
        mIndicatorBottomPadding = a.getDimensionPixelSize(
                WidgetStyleables.PagerTabStrip_indicator_bottom_padding, 0);
        mIndicatorPaint.setColor(a.getColor(WidgetStyleables.PagerTabStrip_indicator_color,
                ContextCompat.getColor(context, R.color.blue_theme)));
        mIndicatorCorner = a.getDimensionPixelSize(WidgetStyleables.PagerTabStrip_indicator_corner,
                0);
        mIndicatorHeight = a.getDimensionPixelSize(WidgetStyleables.PagerTabStrip_indicator_height,
                getResources().getDimensionPixelSize(R.dimen.pager_tab_indicator_height));
        mIndicatorWidthPadding = a.getDimensionPixelSize(
                WidgetStyleables.PagerTabStrip_indicator_width_padding, 0);
        Drawable divider = a.getDrawable(WidgetStyleables.PagerTabStrip_tab_divider);
        // Dividers go only between tabs, and only when the attribute is set.
        if (divider != null) {
            setDividerDrawable(divider);
            setShowDividers(SHOW_DIVIDER_MIDDLE);
        }
        mTabPadding = a.getDimensionPixelSize(WidgetStyleables.PagerTabStrip_tab_padding, 0);
        mTabTextAppearance = a.getResourceId(WidgetStyleables.PagerTabStrip_tab_textAppearance,
                R.style.PagerTabText);
        a.recycle();
    }

    /**
     * Builds the tabs from the pager's adapter, which must be set already, and follows the
     * pager from now on.
     */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new PageListener());
        // The adapter must already be set, or this line fails.
        viewPager.getAdapter().registerDataSetObserver(mDataSetObserver);
        createTabs();
    }

    /**
     * Also tells this listener of the pager's page changes.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    /**
     * Shows the page and marks its tab, without a scroll animation.
     */
    public void initTabPosition(int position) {
        mCurrentPosition = position;
        mPositionOffset = 0;
        // Setting the fields above puts the indicator under the tab at once, and false shows the
        // page without scrolling to it.
        mViewPager.setCurrentItem(position, false);
        selectTab(position);
        invalidate();
    }

    /**
     * The tab view at position, or null when there is none.
     */
    public View getTabView(int position) {
        return getChildAt(position);
    }

    /**
     * Changes the text of a text tab; other tabs are left as they are.
     */
    public void changeTabTitle(int position, String title) {
        View tab = getTabView(position);
        if (tab instanceof TextView) {
            ((TextView) tab).setText(title);
        }
    }

    private void createTabs() {
        removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View tab;
            // A PagerTabProvider supplies its own view per page. Otherwise each tab is the page
            // title in a single-line, centred TextView with the attribute padding and text
            // appearance.
            if (adapter instanceof PagerTabProvider) {
                tab = ((PagerTabProvider) adapter).getTabView(i);
            } else {
                TextView text = new TextView(getContext());
                text.setText(adapter.getPageTitle(i));
                text.setTextAppearance(getContext(), mTabTextAppearance);
                text.setGravity(Gravity.CENTER);
                text.setSingleLine(true);
                text.setPadding(mTabPadding, mTabPadding, mTabPadding, mTabPadding);
                tab = text;
            }
            tab.setOnClickListener(new TabClickListener(i));
            // Width 0 with weight 1 splits the row equally, so three tabs in 900 px are 300 px
            // each, less any divider space.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }
        // After a rebuild, the indicator and the selection follow the pager's current item;
        // mPositionOffset keeps its old value.
        mCurrentPosition = mViewPager.getCurrentItem();
        selectTab(mCurrentPosition);
    }

    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // The selected state lets state-list colours or drawables in the tabs mark the current
            // one.
            getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = getChildAt(mCurrentPosition);
        // No tab at the position, such as with an empty adapter, or a zero indicator height draws
        // no indicator.
        if (tab == null || mIndicatorHeight <= 0) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        // Between two tabs while the pager scrolls.
        View next = getChildAt(mCurrentPosition + 1);
        if (next != null && mPositionOffset > 0) {
            // With the current tab at 0..300, the next at 300..600 and offset 0.5, the indicator
            // spans 150..450 before the width padding insets each side.
            left += (next.getLeft() - left) * mPositionOffset;
            right += (next.getRight() - right) * mPositionOffset;
        }
        // The indicator is mIndicatorHeight tall and ends mIndicatorBottomPadding above the
        // strip's bottom.
        float bottom = getHeight() - mIndicatorBottomPadding;
        mIndicatorRect.set(left + mIndicatorWidthPadding, bottom - mIndicatorHeight,
                right - mIndicatorWidthPadding, bottom);
        canvas.drawRoundRect(mIndicatorRect, mIndicatorCorner, mIndicatorCorner, mIndicatorPaint);
    }

    /**
     * Shows the page of the tapped tab.
     */
    private class TabClickListener implements View.OnClickListener {
        private final int mPosition;

        TabClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // Scrolls smoothly to the page; PageListener then moves the indicator and marks the
            // tab.
            mViewPager.setCurrentItem(mPosition);
        }
    }

    /**
     * Moves the indicator with the pager and passes the events on.
     */
    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The pager reports the left one of the visible pages and the fraction scrolled toward
            // the next, so dragging back from page 2 gives position 1 with an offset near 1.
            mCurrentPosition = position;
            mPositionOffset = positionOffset;
            invalidate();
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageScrolled(position, positionOffset,
                        positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Once the pager stops, the indicator snaps to the current page and drops any
                // leftover offset.
                mCurrentPosition = mViewPager.getCurrentItem();
                mPositionOffset = 0;
                invalidate();
            }
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }
}
