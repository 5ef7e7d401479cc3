/*
 * Handles dates picked for a share link deadline. A set date is checked against now, shown and
 * stored as end-of-day milliseconds, and the link is fetched again when the date changes. Changes
 * while picking only update the picker helper.
 */
package com.baidu.cloudenterprise.cloudfile;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.widget.DatePickerView;
import com.baidu.cloudenterprise.widget.ToastUtils;

class ShareLinkDateListener implements DatePickerView.OnDateSetListener {

    final ShareLinkActivity shareLinkActivity;

    ShareLinkDateListener(ShareLinkActivity activity) {
        shareLinkActivity = activity;
    }

    @Override
    public void onDateSet(int year, int month, int day) {
        String dayStr = shareLinkActivity.mDatePickerHelper.formatDate(year, month, day);
        // With the deadline checkbox unchecked, a set date is ignored.
        if (shareLinkActivity.mDeadlineCheckBox.isChecked()) {
            long mills = shareLinkActivity.mDatePickerHelper.toEndOfDayMillis(year, month, day);
            // The date is compared by its end of day, so today is still accepted while any earlier
            // day is rejected with a toast.
            if (mills < System.currentTimeMillis()) {
                ToastUtils.showToast(R.string.deadline_invalide_toast);
            } else {
                // The link is fetched again only when the formatted date differs from the shown
                // one, so setting the same date again does not fetch it.
                if (!dayStr.equals(shareLinkActivity.mDeadline.getText().toString())) {
                    shareLinkActivity.turnToGetLink();
                }
                shareLinkActivity.mDeadline.setText(dayStr);
                shareLinkActivity.mDeadlineMills = mills;
            }
        }
    }

    @Override
    public void onDateChanged(int year, int month, int day) {
        // Updates the picker helper only, without changing the stored deadline.
        shareLinkActivity.mDatePickerHelper.updateDate(year, month, day);
    }

}
