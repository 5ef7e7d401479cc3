/*
 * Deadline tip for a purchased product that fills in DeadlineTip's hooks with text from string
 * resources. Each hook passes its text to the notifier's deadline dialog. The remainingDays,
 * deadlineMillis, activity and notifier fields come from the DeadlineTip base. buildTipText gives
 * the short highlighted tip used outside the dialogs.
 */
package com.baidu.cloudenterprise.account;

import android.app.Activity;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.api.model.CompanyProductListInfo;
import com.baidu.cloudenterprise.kernel.util.DateUtil;
import com.baidu.cloudenterprise.kernel.util.StringUtil;

public class BuyDeadlineReminder extends DeadlineTip {

    public BuyDeadlineReminder(Activity activity, long deadlineSeconds, int remindDays) {
        super(activity, deadlineSeconds, remindDays);
    }


    /**
     * 仅对成员显示剩余天数提醒
     *
     * @param productList
     */
    @Override
    protected void onMonthWarning(CompanyProductListInfo productList) {
        // The month-range warning reaches members only; for other accounts this hook shows
        // nothing. Its buy-again suffix always names the computer as the place to buy, unlike the
        // week warning, which uses getBuyAgainText.
        if (AccountManager.getInstance().isMember()) {
            String remindTitle = activity.getResources().getString(R.string.buy_has_day_title,
                    remainingDays);
            String remindContent = activity.getResources().getString(R.string.buy_has_day_content,
                    productList.mSelf.getProductName(),
                    DateUtil.formatDate(deadlineMillis));
            String buyText = activity.getResources().getString(R.string.buy_service_again,
                    activity.getResources().getString(R.string.buy_service_on_computer));
            notifier.showDeadlineDialog(remindTitle, remindContent + buyText, productList);
        }
    }

    /**
     * 剩余天数提醒
     *
     * @param productList
     */
    @Override
    protected void onWeekWarning(CompanyProductListInfo productList) {
        // The title and body match the month warning, but this one is shown to every account.
        String remindTitle = activity.getResources().getString(R.string.buy_has_day_title,
                remainingDays);
        String remindContent = activity.getResources().getString(R.string.buy_has_day_content,
                productList.mSelf.getProductName(),
                DateUtil.formatDate(deadlineMillis));
        String buyText = getBuyAgainText();
        notifier.showDeadlineDialog(remindTitle, remindContent + buyText, productList);
    }

    /**
     * 到期当天提醒
     *
     * @param productList
     */
    @Override
    protected void onDeadlineToday(CompanyProductListInfo productList) {
        // On the deadline day the title carries no day count and the body names only the product.
        String todayBuy = activity.getResources().getString(R.string.today_is_deadline_title);
        String reminderText = activity.getResources().getString(R.string.today_is_deadline_buy,
                productList.mSelf.getProductName());
        String buyText = getBuyAgainText();

        notifier.showDeadlineDialog(todayBuy, reminderText + buyText, productList);
    }

    /**
     * 购买时间提醒
     *
     * @param colorId 颜色id
     * @return SpannableStringBuilder
     */
    @Override
    public SpannableStringBuilder buildTipText(@ColorInt int colorId) {
        // A tip is built only for 30 or fewer remaining days. For example, 12 days gives the
        // has-day text with the service name and 12, and highlights "12". Zero days gives the
        // today text and highlights the localized word for today. Negative values and values over
        // 30 return null, so callers must accept null.
        if (remainingDays <= 30) {
            String days = String.valueOf(remainingDays);
            String serviceName = AccountManager.getInstance().getEnterpriseInfo().getServiceName();
            // A null service name becomes empty so the formatted text does not contain the word
            // null.
            serviceName = serviceName == null ? "" : serviceName;
            String priText;
            if (remainingDays > 0) {
                // 一个月以内显示天数
                priText = activity.getResources()
                        .getString(R.string.personal_center_administrator_buy_has_day_text,
                        serviceName, remainingDays);
            } else if (remainingDays == 0) {
                priText = activity.getResources()
                        .getString(R.string.personal_center_other_buy_today_over, serviceName);
                days = activity.getResources().getString(R.string.today);
            } else {
                return null;
            }
            // The days string is the one keyword colored, with the color resolved from colorId
            // through the activity.
            return StringUtil.highlightKeywords(priText + getBuyHintText(), ContextCompat.getColor(activity,
                    colorId), new String[]{days});
        }
        return null;
    }
}
