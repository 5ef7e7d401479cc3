/*
 * Adapts the search member adapter for member picking. Each new row shows its checkbox, and
 * binding sets that box from the cursor's uk, selected and added columns. The current user's row
 * hides its box, and an already added member shows a checked but disabled box.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;

/*
 * 选人页面的数据适配类
 */
class SelectMemberCursorAdapter extends SearchMemberListAdapter {

    public SelectMemberCursorAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View itemView = super.newView(context, cursor, parent);
        // 复选框可见
        itemView.findViewById(R.id.checkbox).setVisibility(View.VISIBLE);
        return itemView;
    }

    @Override
    public void bindView(View itemView, Context context, Cursor cursor) {
        super.bindView(itemView, context, cursor);

        CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        // 获取成员的uk以及selected和added值：确定成员是否已选中或已添加
        long uk = cursor.getLong(cursor.getColumnIndex("uk"));
        int selected = cursor.getInt(cursor.getColumnIndex("selected"));
        int added = cursor.getInt(cursor.getColumnIndex("added"));

        // The box is not clickable, so taps go to the row rather than toggling the box directly.
        checkBox.setClickable(false);
        // INVISIBLE keeps the box's space, so this row stays aligned with the others.
        if (uk == AccountManager.getInstance().getUk()) {
            // 如果成员为当前用户，则设置复选框为不可见
            checkBox.setVisibility(View.INVISIBLE);
        } else {
            // 复选框可见
            checkBox.setVisibility(View.VISIBLE);
            // selected is checked first, so a row with both selected and added set to 1 is enabled
            // and checked.
            if (selected == 1) {
                // 选中状态
                checkBox.setEnabled(true);
                checkBox.setChecked(true);
            } else {
                // A disabled box makes MemberCheckClickListener return early, so added members
                // cannot be toggled.
                if (added == 1) {
                    // 不可选择状态：已经添加过的成员。
                    checkBox.setEnabled(false);
                    checkBox.setChecked(true);
                } else {
                    // 未选中状态
                    checkBox.setEnabled(true);
                    checkBox.setChecked(false);
                }
            }
        }
    }

}
