package com.baidu.cloudenterprise.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;

/**
 * A drop-down list of text items with optional icons, shown under an anchor view. A tap on an
 * item reports the item's id to the listener and closes the menu.
 */
public class PopupMenu {

    /**
     * Receives the id of the tapped item (PopupMenuItem2.itemId).
     */
    public interface OnMenuItemClickListener {
        void onMenuItemClick(int itemId);
    }

    protected final Context mContext;

    PopupWindow mPopupWindow;

    OnMenuItemClickListener mOnMenuItemClickListener;

    /**
     * Holds the item views in the order they were added.
     */
    private final LinearLayout mContentView;

    private int mItemBackgroundResId = R.drawable.popup_menu_item_background;
    private int mItemGravity = Gravity.CENTER;
    private final int mItemPadding;
    private int mItemPaddingLeft;
    private int mItemTextStyle;
    private boolean mShowDivider;
    private int mOffsetX;
    private int mOffsetY;

    public PopupMenu(Context context) {
        this(context, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * @param width the window width in pixels, or a ViewGroup.LayoutParams size constant
     */
    protected PopupMenu(Context context, int width) {
        mContext = context;
        mItemPadding = context.getResources().getDimensionPixelSize(R.dimen.popup_menu_item_padding);
        mItemPaddingLeft = mItemPadding;
        mContentView = new LinearLayout(context);
        mContentView.setOrientation(LinearLayout.VERTICAL);
        mContentView.setBackgroundResource(R.drawable.popup_menu_background);
        mContentView.setFocusableInTouchMode(true);
        mContentView.setOnKeyListener(new PopupMenuKeyListener(this));

        mPopupWindow = new PopupWindow(mContentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside close the window.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(true);
    }

    /**
     * Adds a row for the item. A disabled row is shown but ignores taps; a checked row is shown
     * selected.
     */
    public void addItem(PopupMenuItem2 item, boolean enabled, boolean checked) {
        if (mShowDivider && mContentView.getChildCount() > 0) {
            View divider = new View(mContext);
            divider.setBackgroundColor(ContextCompat.getColor(mContext, R.color.divider));
            mContentView.addView(divider, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }

        TextView itemView = new TextView(mContext);
        itemView.setText(item.title);
        itemView.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
        itemView.setCompoundDrawablePadding(mItemPadding);
        itemView.setGravity(mItemGravity);
        itemView.setPadding(mItemPaddingLeft, mItemPadding, mItemPadding, mItemPadding);
        if (mItemTextStyle != 0) {
            itemView.setTextAppearance(mContext, mItemTextStyle);
        }
        if (mItemBackgroundResId != 0) {
            itemView.setBackgroundResource(mItemBackgroundResId);
        }
        itemView.setEnabled(enabled);
        itemView.setSelected(checked);
        itemView.setOnClickListener(new PopupMenuItemClickListener(this, item));
        mContentView.addView(itemView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Applies to rows added afterwards; 0 leaves rows without a background.
     */
    public void setItemBackgroundResource(int resId) {
        mItemBackgroundResId = resId;
    }

    /**
     * Applies to rows added afterwards.
     */
    public void setItemLayoutGravity(int gravity) {
        mItemGravity = gravity;
    }

    /**
     * Left padding of rows added afterwards, in pixels.
     */
    public void setItemPaddingLeft(int paddingLeft) {
        mItemPaddingLeft = paddingLeft;
    }

    /**
     * Text appearance style of rows added afterwards.
     */
    public void setItemTextStyle(int styleResId) {
        mItemTextStyle = styleResId;
    }

    /**
     * Offset from the anchor's bottom-left corner, in pixels.
     */
    public void setOffset(int x, int y) {
        mOffsetX = x;
        mOffsetY = y;
    }

    /**
     * Whether rows added afterwards are separated by a line.
     */
    public void setShowDivider(boolean showDivider) {
        mShowDivider = showDivider;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    /**
     * Told when the window closes, by a tap on an item, outside or the back key.
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mPopupWindow.setOnDismissListener(listener);
    }

    public void show(View anchor) {
        mPopupWindow.showAsDropDown(anchor, mOffsetX, mOffsetY);
        mContentView.requestFocus();
    }

    /**
     * Closes the window on the next pass of the main loop, after the current click has finished.
     */
    public void dismiss() {
        new Handler(Looper.getMainLooper()).post(new PopupDismissTask(this));
    }
}
