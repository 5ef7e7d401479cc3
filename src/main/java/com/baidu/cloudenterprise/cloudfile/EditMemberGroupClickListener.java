/*
 * Consumes every group header click, so the expandable list never expands or collapses groups
 * through a tap.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.view.View;
import android.widget.ExpandableListView;

class EditMemberGroupClickListener implements ExpandableListView.OnGroupClickListener {

    final EditMemberPermissionListActivity activity;

    EditMemberGroupClickListener(EditMemberPermissionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return true;
    }

}
