/*
 * Forwards the confirm click to the layout's confirm listener if one is set; with none registered,
 * the click does nothing.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.view.View;

class SelectedMembersConfirmListener implements View.OnClickListener {
    final SelectedMembersLayout layout;
    SelectedMembersConfirmListener(SelectedMembersLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        if (layout.mOnConfirmListener != null) {
            layout.mOnConfirmListener.onConfirmClick();
        }
    }
}
