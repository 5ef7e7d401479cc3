/*
 * Trial version of DeadlineTip: overrides the week and last-day hooks to show a dialog through the
 * notifier, and builds a highlighted tip for the last seven days. The month hook is not
 * overridden, so in the 8–30 day window checkDeadline only records the day.
 */
package com.baidu.cloudenterprise.account;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.api.model.CompanyProductListInfo;
import com.baidu.cloudenterprise.kernel.util.DateUtil;
import com.baidu.cloudenterprise.kernel.util.StringUtil;

public class TrialDeadlineTip extends DeadlineTip {
    public TrialDeadlineTip(Activity activity, long deadlineSeconds,
            int remainingDays) {
        super(activity, deadlineSeconds, remainingDays);
    }

    /**
     * The body is the trial content filled with the product name from extraProductInfo.mSelf and
     * the formatted deadline, followed by getBuyAgainText; extraProductInfo must not be null here.
     */
    @Override
    protected void onWeekWarning(CompanyProductListInfo extraProductInfo) {
        // Show dialog
        String title = activity
                .getResources()
                .getString(R.string.try_has_day_title, remainingDays);
    
        String content = activity.getResources().getString(
                R.string.try_has_day_content,
                extraProductInfo.mSelf.getProductName(),
                DateUtil.formatDate(deadlineMillis));
        String clickText = getBuyAgainText();
        notifier.showDeadlineDialog(title, content + clickText, extraProductInfo);
        
    }

    @Override
    protected void onDeadlineToday(CompanyProductListInfo extraProductInfo) {
        // Show dialog
        String title = activity.getResources().getString(
                R.string.try_today_is_deadline_title);
        String content = activity.getResources().getString(
                R.string.today_is_deadline_try,
                extraProductInfo.mSelf.getProductName());
        String clickText = getBuyAgainText();
        notifier.showDeadlineDialog(title, content + clickText, extraProductInfo);
    }

    @Override
    public SpannableStringBuilder buildTipText(int colorId) {
        // More than seven or fewer than zero days left returns null, which makes bindTip hide the
        // view.
        if (remainingDays <= 7) {

            String keyword = String.valueOf(remainingDays);
            String serviceName = AccountManager.getInstance().getEnterpriseInfo().getServiceName();
            // A missing service name becomes empty so the format arguments are still filled.
            if (serviceName == null) {
                serviceName = "";
            }
            String prompt;
            if (remainingDays > 0) {
                prompt = activity
                        .getResources()
                        .getString(
                                R.string.personal_center_administrator_try_has_day_text,
                                serviceName, remainingDays);
            } else if (remainingDays == 0) {
                prompt = activity.getResources()
                        .getString(R.string.personal_center_other_try_today_over,
                                serviceName);
                // On the last day the highlighted word is the localized today text instead of the
                // number 0.
                keyword = activity.getResources().getString(R.string.today);
            } else {
                return null;
            }

            prompt = prompt + getBuyHintText();
            // Colors the keyword inside the prompt with the color resolved through ContextCompat;
            // e.g. with 3 days left the "3" is colored.
            SpannableStringBuilder tipText = StringUtil.highlightKeywords(prompt,
                    ContextCompat.getColor(activity, colorId), new String[]{keyword});

            return tipText;
        }
        return null;
    }

}
