/*
 * A ViewPager whose touch handling can be switched off in two degrees. With mTouchable false,
 * every touch event is refused and no paging happens. With mScrollable false, ACTION_MOVE events
 * are withheld from the superclass, so drags never page, but down, up and other events still reach
 * it. An IllegalArgumentException from the superclass is caught and treated as not handled.
 */
package com.baidu.cloudenterprise.account;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    private static final String TAG = "CustomViewPager";

    /**
     * When false, only move events are blocked. Ignored when mTouchable is false.
     */
    private boolean mScrollable = true;

    /**
     * When false, both overrides return false at once, whatever mScrollable is.
     */
    private boolean mTouchable = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean flag = false;
        if(mTouchable) {
            if(!mScrollable) {
                final int action = ev.getAction();
                // ACTION_MASK strips the pointer-index bits, so multi-touch variants of an action
                // compare correctly against ACTION_MOVE.
                if((action & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_MOVE) {
                    try {
                        flag = super.onInterceptTouchEvent(ev);
                    } catch (IllegalArgumentException ie) {
                        ie.getMessage();
                    }
                }
            } else {
                try {
                    flag = super.onInterceptTouchEvent(ev);
                } catch (IllegalArgumentException ie) {
                    ie.getMessage();
                }
            }
        }
        // This stays false when touch is off, when a move was blocked, or when the superclass
        // threw.
        return flag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean flag = false;
        if(mTouchable) {
            if(!mScrollable) {
                final int action = ev.getAction();
                if((action & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_MOVE) {
                    try {
                        flag = super.onTouchEvent(ev);
                    } catch (IllegalArgumentException ie) {
                        ie.getMessage();
                    }
                }
            } else {
                try {
                    flag = super.onTouchEvent(ev);
                } catch (IllegalArgumentException ie) {
                    ie.getMessage();
                }
            }
        }
        return flag;
    }

    /**
     * set can scroll or not.
     *
     * @param scrollable
     *            scrollable.
     */
    public void setScrollable(boolean scrollable) {
        mScrollable = scrollable;
    }

    /**
     * set can touch or not.
     *
     * @param touchable
     *            touchable.
     */
    public void setTouchable(boolean touchable) {
        mTouchable = touchable;
    }
}
