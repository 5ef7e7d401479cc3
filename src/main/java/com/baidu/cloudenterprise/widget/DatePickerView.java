package com.baidu.cloudenterprise.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.baidu.cloudenterprise.R;

/**
 * A date picker dialog with its own confirm and cancel buttons. Scrolling the picker reports each
 * date to onDateChanged; confirming reports the chosen one to onDateSet.
 */
public class DatePickerView extends AlertDialog {

    /**
     * Months are zero-based, as in Calendar.
     */
    public interface OnDateSetListener {
        void onDateSet(int year, int month, int dayOfMonth);

        void onDateChanged(int year, int month, int dayOfMonth);
    }

    final OnDateSetListener mCallBack;

    final DatePicker mDatePicker;

    public DatePickerView(Context context, OnDateSetListener callBack, int year, int month, int day) {
        this(context, 0, callBack, year, month, day);
    }

    /**
     * @param theme a style resource or an AlertDialog theme constant; 0 uses the default
     */
    public DatePickerView(Context context, int theme, OnDateSetListener callBack, int year,
            int month, int day) {
        super(context, theme);
        mCallBack = callBack;

        View view = LayoutInflater.from(getContext()).inflate(R.layout.date_picker_view, null);
        setView(view);
        mDatePicker = (DatePicker) view.findViewById(R.id.date_picker);
        mDatePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker picker, int y, int m, int d) {
                if (mCallBack != null) {
                    mCallBack.onDateChanged(y, m, d);
                }
            }
        });
        view.findViewById(R.id.date_picker_confirm).setOnClickListener(
                new DatePickerConfirmListener(this));
        view.findViewById(R.id.date_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Shows the dialog.
     */
    public void myShow() {
        show();
    }
}
