/*
 * Click on a member row's more button: it reads the row's group and child position from view tags,
 * makes that child the current item, and opens the popup menu on the button.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.view.View;

import com.baidu.cloudenterprise.R;

class EditMemberItemClickListener implements View.OnClickListener {

    final EditMemberPermissionListActivity activity;

    EditMemberItemClickListener(EditMemberPermissionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Both tags must hold Integers. A missing tag throws on unboxing, and a tag of another
        // type throws on the cast.
        int groupPosition = ((Integer) v.getTag(R.id.TAG_GROUPPOS)).intValue();
        int childPosition = ((Integer) v.getTag(R.id.TAG_CHILDPOS)).intValue();
        activity.setCurrentOperateItem(activity.mListAdapter.getChild(groupPosition,
                childPosition));
        v.setSelected(true);
        activity.showPopMenu(v);
    }

}
