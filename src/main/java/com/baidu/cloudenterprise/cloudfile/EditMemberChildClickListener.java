/*
 * Child-row click in the member permission list: it makes that member the current item, marks the
 * row's more button selected and opens the popup menu anchored on it.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.view.View;
import android.widget.ExpandableListView;

class EditMemberChildClickListener implements ExpandableListView.OnChildClickListener {

    final EditMemberPermissionListActivity activity;

    EditMemberChildClickListener(EditMemberPermissionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
            int childPosition, long id) {
        // The row view's tag must be a ListItemHolder. Any other tag throws here.
        ListItemHolder holder = (ListItemHolder) v.getTag();
        activity.setCurrentOperateItem(activity.mListAdapter.getChild(
                groupPosition, childPosition));
        holder.moreButton.setSelected(true);
        activity.showPopMenu(holder.moreButton);
        // Returning true consumes the click.
        return true;
    }

}
