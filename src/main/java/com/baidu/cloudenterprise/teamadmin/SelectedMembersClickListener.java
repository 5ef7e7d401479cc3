/*
 * Click handler that toggles the selected-members layout between expanded and collapsed on every
 * click.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.view.View;

class SelectedMembersClickListener implements View.OnClickListener {
    final SelectedMembersLayout layout;
    SelectedMembersClickListener(SelectedMembersLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        layout.toggleExpand();
    }
}
