/*
 * Click handler that toggles the selected-members layout's expanded state on each click, whatever
 * its current state.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.view.View;

class SelectedMembersToggleListener implements View.OnClickListener {
    final SelectedMembersLayout layout;
    SelectedMembersToggleListener(SelectedMembersLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        layout.toggleExpand();
    }
}
