/*
 * Shows a popup grid of single-choice actions for one file item and reports which action was
 * tapped. The constructors store the items and build the grid with initItemsViews, which tags each
 * cell with its item id and makes this object the click listener. The show methods toggle the
 * window: they open it with a slide-in animation, or close it if it is already showing. onClick
 * reads the action id from the tapped cell and a position from the view last passed to
 * showAtLocation, closes the popup at once, then forwards both ids to the item-click listener.
 */
package com.baidu.cloudenterprise.widget;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.cloudfile.QuickActionItem;

/**
 * Menu built from a caller-chosen item array, or from MENU_ITEMS when only an activity is given.
 */
public class SingleChoicePopupMenu extends BasePopupMenu implements View.OnClickListener {
    private static final String TAG = "SingleChoicePopupMenu";

    private static final PopupMenuItem[] MENU_ITEMS = {
        QuickActionItem.SHARE,
        QuickActionItem.DOWNLOAD,
        QuickActionItem.COPY_TO,
        QuickActionItem.MOVE_TO,
        QuickActionItem.RENAME,
        QuickActionItem.DELETE,
        QuickActionItem.DETAIL
    };

    /**
     * Number of cells per table row; only the first constructor changes it from 4.
     */
    private int mColumnsNum = 4;

    /**
     * Extra milliseconds added after the closing animation's length before the window is
     * dismissed.
     */
    private static final int DISMISS_DELAY = 100;

    protected View mContentView;
    private final PopupMenuItem[] mItems;
    /**
     * View last passed to showAtLocation; its tag supplies the position that onClick reports.
     * showAsDropDown leaves it as it was.
     */
    private View currentFileItem;

    public SingleChoicePopupMenu(Activity activity, int layoutResId, PopupMenuItem[] items, int mcolumn) {
        super(activity, layoutResId);
        mColumnsNum = mcolumn;
        mItems = items;
        initItemsViews(mContentLayout);
    }

    public SingleChoicePopupMenu(Activity activity, PopupMenuItem[] items) {
        super(activity, R.layout.single_choice_popup_layout);

        initPopupWindow(R.layout.single_choice_popup_layout);

        mItems = items;
        initItemsViews(mContentLayout);
    }

    public SingleChoicePopupMenu(Activity activity) {
        this(activity, MENU_ITEMS);
    }

    /**
     * Every cell gets weight 1 with zero width, so the cells in a row share its width equally.
     */
    private ViewGroup initItem() {
        ViewGroup item = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.single_choice_item, null);

        TableRow.LayoutParams param = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.weight = 1;
        item.setLayoutParams(param);
        item.setOnClickListener(this);
        return item;
    }

    /**
     * Lays mItems out row by row. Row count is (n - 1) / columns + 1: with 7 items and 4 columns,
     * row 0 holds items 0 to 3 and row 1 holds items 4 to 6 plus one invisible filler cell. The
     * filler keeps the last row's cells the same width as the full rows above.
     */
    public void initItemsViews(View layout) {
        mContentView = layout.findViewById(R.id.content_view);

        TableLayout table = (TableLayout) layout.findViewById(R.id.table_layout);
        table.setStretchAllColumns(true);
        table.setColumnStretchable(3, true);

        ViewGroup item;
        TableRow row;
        final int itemsNum = mItems.length;
        for (int i = 0; i <= (itemsNum - 1) / mColumnsNum; ++i) {
            row = new TableRow(mContext);
            for (int j = 0; j < mColumnsNum; ++j) {
                int index = i * mColumnsNum + j;
                if (index < itemsNum) {
                    item = initItem();
                    setItemView(item, mItems[index]);
                } else {
                    // With only one row there is nothing to line up against, so no filler cells
                    // are added. With no items, (0 - 1) / 4 is 0 in integer division, so one empty
                    // row is still added.
                    if (itemsNum <= mColumnsNum) {
                        break;
                    }
                    item = initItem();
                    item.setVisibility(View.INVISIBLE);
                }
                row.addView(item);
            }
            table.addView(row);
        }
    }

    private void setItemView(ViewGroup item, PopupMenuItem menuItem) {
        // The tag holds the item id, which onClick casts back to int.
        item.setTag(menuItem.id);
        TextView textView = (TextView) item.getChildAt(0);
        textView.setText(menuItem.title);
        Drawable d = ContextCompat.getDrawable(mContext, menuItem.iconResId);
        // Bounds must be set by hand because setCompoundDrawables draws only within the bounds it
        // is given; the icon is placed above the title.
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        textView.setCompoundDrawables(null, d, null, null);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        currentFileItem = parent;
        if (mPopupWindow.isShowing()) {
            closePopupWindow();
        } else {
            mContentView.clearAnimation();
            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.pop_slide_from_down_to_top);
            mContentView.setAnimation(anim);
            mContentView.getAnimation().startNow();
            // Window animation is turned off because the content view runs its own slide
            // animation.
            mPopupWindow.setAnimationStyle(0);
            mPopupWindow.showAtLocation(parent, gravity, x, y);
        }
    }

    @Override
    public boolean showAsDropDown(View anchor, int xoff, int yoff) {
        boolean isShowing = false;
        if (mPopupWindow.isShowing()) {
            closePopupWindow();
        } else {
            mContentView.clearAnimation();
            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.slide_from_top_to_down);
            mContentView.setAnimation(anim);
            mContentView.getAnimation().startNow();
            mPopupWindow.setAnimationStyle(0);
            mPopupWindow.showAsDropDown(anchor, xoff, yoff);
            isShowing = true;
        }
        return isShowing;
    }

    @Override
    public void closePopupWindow() {
        // The dismiss listener is told at once, before the closing animation runs and before the
        // delayed dismiss.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            if (mPopupWindowDismissListener != null) {
                mPopupWindowDismissListener.onDismiss();
            }
            mContentView.clearAnimation();
            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.pop_slide_from_top_to_down);
            // Fill-after keeps the content in its slid-out position until the delayed dismiss
            // removes the window.
            anim.setFillAfter(true);
            mContentView.setAnimation(anim);
            mContentView.getAnimation().startNow();
            // dismiss a little after the closing animation has finished
            new Handler().postDelayed(new DismissRunnable(this), anim.getDuration() + DISMISS_DELAY);
        }
    }

    /**
     * Dismisses at once; onClick uses this so the item listener runs after the window is gone.
     */
    public void closePopupWindowWithoutAnimation() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            if (mPopupWindowDismissListener != null) {
                mPopupWindowDismissListener.onDismiss();
            }
            mPopupWindow.dismiss();
        }
    }


    @Override
    public void onClick(View v) {
        // The tag is the item id set in setItemView. The position falls back to 0 when no view has
        // been shown against or that view has no tag.
        int menuItemId = (int) v.getTag();
        int positionId = 0;
        if (currentFileItem != null && currentFileItem.getTag() != null) {
            positionId = (int) currentFileItem.getTag();
        }
        closePopupWindowWithoutAnimation();
        if (mPopupWindowItemClickListener != null) {
            mPopupWindowItemClickListener.onPopupWindowItemClicked(v, positionId, menuItemId);
        }
    }

}
