/*
 * Toggles the share link deadline. Checked shows and enables the deadline view, sets
 * mDeadlineMills to the end of the date picker's current day, and shows that date. Unchecked
 * hides, disables and clears it. Either way, turnToGetLink follows.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.view.View;

import com.baidu.cloudenterprise.widget.BaseSettingsItemView.OnCheckBoxChanged;

class ShareDeadlineCheckListener implements OnCheckBoxChanged {
    final ShareLinkActivity activity;
    
    ShareDeadlineCheckListener(final ShareLinkActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onCheckedChanged(boolean isChecked) {
        if (isChecked) {
            activity.mDeadline.setVisibility(View.VISIBLE);
            activity.mDeadlineMills = activity.mDatePickerHelper.toEndOfDayMillis(activity.mDatePickerHelper.getYear(),
                    activity.mDatePickerHelper.getMonth(), activity.mDatePickerHelper.getDay());
           activity.mDeadline.setText(activity.mDatePickerHelper.formatDate(activity.mDatePickerHelper.getYear(),
                    activity.mDatePickerHelper.getMonth(), activity.mDatePickerHelper.getDay()));

            activity.mDeadline.setEnabled(true);
        } else {
            activity.mDeadline.setVisibility(View.GONE);
            activity.mDeadline.setEnabled(false);
            activity.mDeadline.setText("");
            // Zero is the value stored whenever the deadline box is off.
            activity.mDeadlineMills = 0;
        }
        
        activity.turnToGetLink();
    }
}
