/*
 * Confirms the date picker dialog. If a callback is set, it receives the picker's year, month and
 * day; the dialog is dismissed either way.
 */
package com.baidu.cloudenterprise.widget;

import android.view.View;

/**
 * 时间选择确定
 */
class DatePickerConfirmListener implements View.OnClickListener {
    final DatePickerView dialog;

    DatePickerConfirmListener(DatePickerView dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.mCallBack != null) {
            // Focus is cleared before the fields are read, which ends any edit still in progress
            // in the picker.
            dialog.mDatePicker.clearFocus();
            dialog.mCallBack.onDateSet(dialog.mDatePicker.getYear(),
                    dialog.mDatePicker.getMonth(),
                    dialog.mDatePicker.getDayOfMonth());
        }
        dialog.dismiss();
    }
}
