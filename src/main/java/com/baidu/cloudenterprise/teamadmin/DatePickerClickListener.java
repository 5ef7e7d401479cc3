/*
 * Click handler that opens the fragment's date picker dialog and passes it the fragment's own
 * date-set listener, so the chosen date flows back to the fragment.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.view.View;

class DatePickerClickListener implements View.OnClickListener {
    final GenInviteLinkFragment fragment;

    DatePickerClickListener(GenInviteLinkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // 弹出时间选择对话框
        fragment.mDatePickerHelper.showDialog(fragment.mOnDateSetListener);
    }
}
