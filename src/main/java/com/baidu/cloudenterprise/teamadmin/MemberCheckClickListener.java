/*
 * Row click handler for member picking. It flips the row's checkbox, reads the row position from
 * the view tag, fetches that row's cursor from the fragment's adapter and hands it to the
 * fragment.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;

import com.baidu.cloudenterprise.R;

class MemberCheckClickListener implements View.OnClickListener {
    final TeamMemberListFragment fragment;

    MemberCheckClickListener(TeamMemberListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkbox);
        if (checkBox == null || !checkBox.isEnabled()) {
            // 复选框不存在或不可用，则返回。
            return;
        }

        // 改变checkbox的状态
        checkBox.setChecked(!checkBox.isChecked());

        // 取出该位置对应的数据
        int position = (Integer)v.getTag();
        Cursor cursor = fragment.mCursorAdapter.getItem(position);

        // addMember receives the cursor after both checking and unchecking, and a disabled or
        // missing box returns earlier.
        fragment.addMember(cursor);
    }
}
