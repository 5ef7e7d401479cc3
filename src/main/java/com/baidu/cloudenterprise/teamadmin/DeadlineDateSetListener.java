/*
 * Receives dates from the deadline picker. A chosen date becomes display text plus an end-of-day
 * time in milliseconds, and it is accepted only if it is not earlier than the activity's
 * timestamp. Intermediate changes go straight to the picker helper.
 */
package com.baidu.cloudenterprise.teamadmin;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.widget.DatePickerView;
import com.baidu.cloudenterprise.widget.ToastUtils;

class DeadlineDateSetListener implements DatePickerView.OnDateSetListener {
    final GenInviteLinkFragment fragment;

    DeadlineDateSetListener(GenInviteLinkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDateSet(int year, int month, int dayOfMonth) {
        String deadlineDate = fragment.mDatePickerHelper.formatDate(year, month, dayOfMonth);
        long deadlineTime = fragment.mDatePickerHelper.toEndOfDayMillis(year, month, dayOfMonth);

        // The cast needs the fragment to be attached to an InviteMembersActivity. A deadline
        // earlier than its timestamp only shows a toast, and the previous text and stored millis
        // stay as they were.
        if (deadlineTime < ((InviteMembersActivity)fragment.getActivity()).getTimestamp()) {
            ToastUtils.showToast(R.string.deadline_invalide_toast);
        } else {
            fragment.mDeadlineText.setText(deadlineDate);
            fragment.mDeadlineMills = deadlineTime;
        }

        // The generate button is re-enabled whether the date was accepted or rejected.
        fragment.mGenLinkButton.setEnabled(true);
    }

    @Override
    public void onDateChanged(int year, int month, int dayOfMonth) {
        // Passes each intermediate date change to the helper so its state follows the picker.
        fragment.mDatePickerHelper.updateDate(year, month, dayOfMonth);
    }
}
