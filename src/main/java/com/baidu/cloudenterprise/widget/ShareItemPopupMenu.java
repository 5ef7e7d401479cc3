/*
 * A single-choice popup menu for sharing that uses its own layout with a cancel button and an
 * optional title. Item clicks close the popup without animation first and then pass the view's tag
 * to the item click listener.
 */
package com.baidu.cloudenterprise.widget;

import android.app.Activity;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;

/**
 * @description 分享PopupMenu 
 */
public class ShareItemPopupMenu extends SingleChoicePopupMenu {
    private static final String TAG = "ShareItemPopupMenu";

    private TextView mPopTitle;

    private Button mCancelButton;

    /**
     * The parent constructor has to build mContentLayout before the cancel button can be looked up
     * in it.
     */
    public ShareItemPopupMenu(Activity activity, PopupMenuItem[] itemDatas, int selectedItemIndex) {
        super(activity, R.layout.share_item_popup_menu_layout, itemDatas, selectedItemIndex);
        this.mCancelButton = (Button) this.mContentLayout.findViewById(R.id.share_cancel);
        this.mCancelButton.setOnClickListener(new CancelClickListener(this));
    }

    @Override
    public void onClick(View view) {
        // The clicked view must carry an Integer tag; any other type throws ClassCastException,
        // and a null tag throws NullPointerException on unboxing.
        int tag = (Integer) view.getTag();
        closePopupWindowWithoutAnimation();
        if (this.mPopupWindowItemClickListener != null) {
            // The position argument is always 0; the tag is what tells which item was chosen.
            this.mPopupWindowItemClickListener.onPopupWindowItemClicked(view, 0, tag);
        }
    }

    /**
     * Looks up the title view on each call, so the title can be set at any time after
     * construction.
     */
    public void setSharePopupMentTitle(@StringRes int resId) {
        this.mPopTitle = (TextView) this.mContentLayout.findViewById(R.id.share_popmenu_title);
        this.mPopTitle.setText(resId);
    }

}
