package com.baidu.cloudenterprise.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup window built from a layout. Subclasses fill the content and report item clicks to the
 * item click listener; closing the window is reported to the dismiss listener.
 */
public class BasePopupMenu {

    /**
     * Receives the clicked view, the position carried by the anchor and the menu item's id.
     */
    public interface IPopupWindowItemClickListener {
        void onPopupWindowItemClicked(View view, int position, int itemId);
    }

    /**
     * Told when the popup closes.
     */
    public interface PopupWindowDismissListener {
        void onDismiss();
    }

    protected Activity mContext;

    /**
     * The inflated layout, which is the popup window's content.
     */
    protected View mContentLayout;

    protected PopupWindow mPopupWindow;

    protected PopupWindowDismissListener mPopupWindowDismissListener;

    protected IPopupWindowItemClickListener mPopupWindowItemClickListener;

    public BasePopupMenu(Activity activity, int layoutResId) {
        mContext = activity;
        initPopupWindow(layoutResId);
    }

    /**
     * Inflates the layout and builds a focusable window around it, so the back key and a touch
     * outside close it. Calling it again replaces the content and the window.
     */
    protected void initPopupWindow(int layoutResId) {
        mContentLayout = LayoutInflater.from(mContext).inflate(layoutResId, null);
        mPopupWindow = new PopupWindow(mContentLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is needed for outside touches and the back key to dismiss the window.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mPopupWindowDismissListener != null) {
                    mPopupWindowDismissListener.onDismiss();
                }
            }
        });
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        mPopupWindow.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Returns whether the window is showing afterwards.
     */
    public boolean showAsDropDown(View anchor, int xoff, int yoff) {
        mPopupWindow.showAsDropDown(anchor, xoff, yoff);
        return mPopupWindow.isShowing();
    }

    public void closePopupWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public void setPopupWindowItemClickListener(IPopupWindowItemClickListener listener) {
        mPopupWindowItemClickListener = listener;
    }

    public void setPopupWindowDismissListener(PopupWindowDismissListener listener) {
        mPopupWindowDismissListener = listener;
    }
}
