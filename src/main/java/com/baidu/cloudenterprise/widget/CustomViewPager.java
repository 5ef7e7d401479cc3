/*
 * Pager gated by two flags, both on by default: with touch off, both handlers return false without
 * calling the pager; with scrolling off, only move events are dropped, so down and up events still
 * reach it.
 */
package com.baidu.cloudenterprise.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    @SuppressWarnings("unused")
    private static final String TAG = "CustomViewPager";

    private boolean mScrollable = true;
    private boolean mTouchable = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        if (mTouchable) {
            // Masking strips the pointer-index bits so multi-touch moves still match; with
            // scrolling off, a move returns false while a down goes to the superclass.
            result = (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE
                    && !mScrollable ? false : super.onInterceptTouchEvent(ev);
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        if (mTouchable) {
            result = (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE
                    && !mScrollable ? false : super.onTouchEvent(ev);
        }
        return result;
    }

    public void setScrollable(boolean scrollable) {
        mScrollable = scrollable;
    }

    public void setTouchable(boolean touchable) {
        mTouchable = touchable;
    }

}
