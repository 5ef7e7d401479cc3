package com.baidu.cloudenterprise.widget;

import android.view.View;

import com.baidu.cloudenterprise.cloudfile.api.model.ShareUserItemInfo;

/**
 * A tap on a chip of SelectedItemsLayout removes that member or group: the listener gets the id
 * of the item in the chip's tag.
 */
class TeamTextClickListener implements View.OnClickListener {
    final SelectedItemsLayout layout;

    TeamTextClickListener(SelectedItemsLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        if (layout.mListener != null) {
            ShareUserItemInfo item = (ShareUserItemInfo) v.getTag();
            layout.mListener.onItemDelete(item.mId);
        }
    }
}
