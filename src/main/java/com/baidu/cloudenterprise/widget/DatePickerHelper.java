/*
 * Holds a selected date as year, zero-based month and day, starting at today. From it, showDialog
 * builds a date picker dialog whose title shows the date and weekday. Callers can shift the
 * selection by days from a millisecond time, set it directly, or read it back as fields or as the
 * last second of that day in local time. The dialog reference is set only by showDialog, so
 * updateTitle does nothing before the first show.
 */
package com.baidu.cloudenterprise.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.kernel.device.display.DisplayUtil;

import java.util.Calendar;

public class DatePickerHelper {
    private Context context;

    /**
     * Stays null until showDialog runs; each later call replaces it with a new dialog.
     */
    private DatePickerView dialog = null;
    private int year;
    private int month;
    private int day;


    public DatePickerHelper(Context context) {
        this.context = context;
        initToday();
    }

    private void initToday() {
        Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January is stored as 0.
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DATE);
    }

    /**
     * Moves the selection to shift days from the given time. For example, shift -1 from the first
     * of a month gives the previous month's last day, and the year rolls back too when that month
     * was January. Only the fields change; an open dialog's title is not refreshed.
     */
    public void shiftDate(long previousSelectedMillis, int shift) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(previousSelectedMillis);
        cal.add(Calendar.DAY_OF_YEAR, shift);
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DATE);
    }

    /**
     * Makes the given date the selection and shows it in the open dialog's title.
     */
    public void updateDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        updateTitle(year, month, day);
    }

    public void showDialog(DatePickerView.OnDateSetListener callBack) {
        // The Holo light theme exists only from Honeycomb on, so older devices get the default
        // dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            dialog = new DatePickerView(context, AlertDialog.THEME_HOLO_LIGHT,
                    callBack, year, month, day);
        } else {
            dialog = new DatePickerView(context, callBack, year, month, day);
        }
        // This must come after the dialog is assigned, because updateTitle skips while dialog is
        // null.
        updateTitle(year, month, day);
        dialog.myShow();

        // The window size is set after showing: height wraps the content and width is fixed at 284
        // dp converted to pixels.
        WindowManager.LayoutParams dialogParams = dialog.getWindow().getAttributes();
        dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogParams.width = DisplayUtil.dpToPx(context, 284.0F);
        dialog.getWindow().setAttributes(dialogParams);
    }

    public void updateTitle(int year, int month, int day) {
        if (null != dialog) {
            Calendar cal = Calendar.getInstance();
            // set keeps the current time of day; only the weekday is read from it. Month 0 is
            // shown as 1 in the title.
            cal.set(year, month, day);
            String week = getWeekdayText(cal.get(Calendar.DAY_OF_WEEK));
            dialog.setTitle(year + "-" + (month + 1) + "-" + day + " " + week);
        }
    }


    public String getWeekdayText(int dayOfWeek) {
        // Stays null for any value outside Calendar.SUNDAY to SATURDAY, since no case matches.
        String week = null;
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                week = context.getResources().getString(R.string.sunday_text);
                break;
            case Calendar.MONDAY:
                week = context.getResources().getString(R.string.monday_text);
                break;
            case Calendar.TUESDAY:
                week = context.getResources().getString(R.string.tuesday_text);
                break;
            case Calendar.WEDNESDAY:
                week = context.getResources().getString(R.string.wednesday_text);
                break;
            case Calendar.THURSDAY:
                week = context.getResources().getString(R.string.thursday_text);
                break;
            case Calendar.FRIDAY:
                week = context.getResources().getString(R.string.friday_text);
                break;
            case Calendar.SATURDAY:
                week = context.getResources().getString(R.string.saturday_text);
                break;
        }
        return week;
    }

    public String formatDate(int year, int month, int day) {
        // The stored month is zero-based, so fields (y, 0, 9) give "y/1/9".
        return year + "/" + (month + 1) + "/" + day;
    }

    public long getSelectedEndMillis() {
        return toEndOfDayMillis(year, month, day);
    }

    public long toEndOfDayMillis(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() also zeroes the milliseconds, so the result is 23:59:59.000 of that day in the
        // default time zone.
        calendar.clear();
        calendar.set(year, month, day, 23, 59, 59);
        return calendar.getTimeInMillis();
    }

    /**
     * @return the year
     */
    public int getYear() {
        return year;
    }

    /**
     * @return the month
     */
    public int getMonth() {
        return month;
    }

    /**
     * @return the day
     */
    public int getDay() {
        return day;
    }
}
