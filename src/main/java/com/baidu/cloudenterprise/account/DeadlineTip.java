/*
 * Decides once per countdown window whether to raise an expiry warning, and renders a short expiry
 * tip into a TextView. checkDeadline compares the remaining days with the last day it alerted on,
 * stored under "deadline_alert_day" in ConfigStore2. It saves the new day and then calls one of
 * three empty hooks, while bindTip shows whatever buildTipText returns. Subclasses supply the
 * dialogs and tip text by overriding those hooks, using the shared fields plus getBuyAgainText and
 * getBuyHintText.
 */
package com.baidu.cloudenterprise.account;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.api.model.CompanyProductListInfo;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;

public class DeadlineTip {
    protected long deadlineMillis;
    protected int remainingDays;
    protected DeadlineDialogHelper notifier;
    protected Activity activity;

    public DeadlineTip(Activity activity, long deadlineSeconds,
            int remainingDays) {
        this.activity = activity;
        // Kept in milliseconds so it can be compared directly with the serverTime given to
        // checkDeadline; 1,000 s becomes 1,000,000 ms.
        this.deadlineMillis = deadlineSeconds * 1000;
        this.remainingDays = remainingDays;
        notifier = new DeadlineDialogHelper(activity);
    }

    public final void checkDeadline(CompanyProductListInfo extraProductInfo,
            long serverTime) {
        // Once the server clock is past the deadline or the day count is negative, nothing is
        // checked or saved.
        if (serverTime > deadlineMillis || remainingDays < 0) {
            return;
        }
        // 365 is used when nothing was saved yet; it is above both the 30 and 7 thresholds, so the
        // first check inside either window always alerts.
        int alertDay = ConfigStore2.getInstance()
                .getInt("deadline_alert_day", 365);
        if (remainingDays <= 30 && remainingDays > 7) {
            // Alerts when the stored day lies outside this 8–30 window or below today's count.
            // Example: remaining 20 with stored 365 alerts and stores 20; a later call with 19
            // finds 20, neither above 30 nor below 19, so it stays silent.
            if (alertDay > 30 || alertDay < remainingDays) {
                saveAlertDay();
                onMonthWarning(extraProductInfo);
            }
        } else if (remainingDays <= 7 && remainingDays > 0) {
            // Same rule for the 1–7 window: a stored 12 left by the monthly warning is above 7, so
            // reaching 6 days alerts once.
            if (alertDay > 7 || alertDay < remainingDays) {
                saveAlertDay();
                onWeekWarning(extraProductInfo);
            }
        } else if (remainingDays == 0 && serverTime < deadlineMillis) {
            // The last-day warning fires once, because the saved 0 blocks later calls on that day.
            if (alertDay != 0) {
                saveAlertDay();
                onDeadlineToday(extraProductInfo);
            }
        } else {
            // Counts outside the windows are still saved, e.g. 45 days left stores 45, which is
            // above 30 and so re-arms the monthly warning.
            saveAlertDay();
        }
    }

    /**
     * Committed before the hook runs, so the day counts as alerted even if the hook shows nothing.
     */
    private void saveAlertDay() {
        ConfigStore2.getInstance().putInt("deadline_alert_day", remainingDays);
        ConfigStore2.getInstance().commit();
    }

    protected void onMonthWarning(CompanyProductListInfo extraProductInfo) {

    }

    protected void onWeekWarning(CompanyProductListInfo extraProductInfo) {

    }

    protected void onDeadlineToday(CompanyProductListInfo extraProductInfo) {

    }

    /**
     * Members get buy_service_on_computer; others get connect_adiministrator filled with the
     * enterprise creator's name; either is then inserted into buy_service_again.
     */
    protected String getBuyAgainText() {
        AccountManager accountManager = AccountManager.getInstance();
        boolean isMember = accountManager.isMember();
        String promptText = isMember ? activity.getResources().getString(
                R.string.buy_service_on_computer)
                : activity.getResources().getString(
                        R.string.connect_adiministrator,
                        accountManager.getEnterpriseInfo().getCreatorName());
        String buyAgainText = activity.getResources().getString(
                R.string.buy_service_again, promptText);
        return buyAgainText;
    }

    protected String getBuyHintText() {
        AccountManager accountManager = AccountManager.getInstance();
        boolean isMember = accountManager.isMember();
        String promptText = isMember ? activity.getResources().getString(
                R.string.resident_tips_visit_web_to_buy) : activity
                .getResources().getString(R.string.resident_tips_connect_admin_to_buy);
        return promptText;
    }

    /**
     * The base buildTipText always returns null, so the view stays hidden unless a subclass
     * overrides it.
     */
    public final void bindTip(TextView hint, int colorId) {
        SpannableStringBuilder buildText = buildTipText(colorId);
        if (buildText != null) {
            hint.setVisibility(View.VISIBLE);
            hint.setText(buildText);
        } else {
            hint.setVisibility(View.GONE);
        }
    }

    protected SpannableStringBuilder buildTipText(int colorId) {
        return null;
    }

}
