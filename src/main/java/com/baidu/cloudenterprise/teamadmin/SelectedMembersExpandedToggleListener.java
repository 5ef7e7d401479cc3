/*
 * Click handler that can only collapse: it toggles the layout when it is expanded and ignores
 * clicks while it is collapsed.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.view.View;

class SelectedMembersExpandedToggleListener implements View.OnClickListener {
    final SelectedMembersLayout layout;
    SelectedMembersExpandedToggleListener(SelectedMembersLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        if (layout.mIsExpanded) {
            layout.toggleExpand();
        }
    }
}
