/*
 * Click handler that can only expand: it toggles the layout when it is collapsed and ignores
 * clicks while it is already expanded.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.view.View;

class SelectedMembersCollapsedToggleListener implements View.OnClickListener {
    final SelectedMembersLayout layout;
    SelectedMembersCollapsedToggleListener(SelectedMembersLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        if (!layout.mIsExpanded) {
            layout.toggleExpand();
        }
    }
}
