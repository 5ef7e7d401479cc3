/*
 * Picks the DeadlineTip subclass that fits the current enterprise's EnterpriseInfo from
 * AccountManager, or returns null when no tip applies.
 */
package com.baidu.cloudenterprise.account;

import android.app.Activity;

import com.baidu.cloudenterprise.account.api.model.ExtraProductInfo;

public class DeadlineTipFactory {
    private Activity activity;

    public DeadlineTipFactory(Activity activity) {
        this.activity = activity;
    }

    public DeadlineTip createTip() {
        AccountManager accountManager = AccountManager.getInstance();
        EnterpriseInfo enterpriseInfo = accountManager.getEnterpriseInfo();

        int status = enterpriseInfo.computeStatus();
        int reminderDays = enterpriseInfo.getRemindDay();
        long deadline = enterpriseInfo.getEndTime();
        long startTime = enterpriseInfo.getStartTime();
        DeadlineTip tip = null;
        // A zero end time, a start after the end, or any status other than 2 or 1 leaves tip null.
        if (deadline != 0 && startTime <= deadline) {
            // 2: 已购买, 1: 试用
            if (status == 2) {
                ExtraProductInfo extraProductInfo = enterpriseInfo.getExtraProduct();
                // No extra product, or one ending at or before the main deadline, gets the plain
                // purchase reminder; only an extra product that outlasts the deadline gets its own
                // reminder type.
                if (extraProductInfo == null
                        || extraProductInfo.mEndTime <= deadline) {
                    tip = new BuyDeadlineReminder(activity, deadline,
                            reminderDays);
                } else {
                    tip = new ExtraProductDeadlineReminder(activity, deadline, reminderDays, extraProductInfo);
                }
            } else if (status == 1) {
                tip = new TrialDeadlineTip(activity, deadline, reminderDays);
            }
        }
        return tip;
    }

}
