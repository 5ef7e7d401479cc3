/*
 * Deadline tip for accounts holding a gifted or trial product; it overrides the deadline-day hook
 * and the tip text. On the deadline day it shows the try-version dialog. The dialog names the
 * current product, the extra service and the extra product's end date. buildTipText follows the
 * same 30-day rule as the purchased-product tip.
 */
package com.baidu.cloudenterprise.account;

import android.app.Activity;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.api.model.CompanyProductListInfo;
import com.baidu.cloudenterprise.account.api.model.ExtraProductInfo;
import com.baidu.cloudenterprise.kernel.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 负责带有赠送或试用产品时的到期提醒
 */
public class ExtraProductDeadlineReminder extends DeadlineTip {

    /**
     * Supplies mEndTime in seconds and mServiceName, so it must be non-null when onDeadlineToday
     * runs.
     */
    private ExtraProductInfo extraProduct;

    public ExtraProductDeadlineReminder(Activity activity, long deadlineSeconds, int remindDays,
                                        ExtraProductInfo extraProduct) {
        super(activity, deadlineSeconds, remindDays);
        this.extraProduct = extraProduct;
    }

    /**
     * 到期提醒
     *
     * @param productList
     */
    @Override
    protected void onDeadlineToday(CompanyProductListInfo productList) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
        // mEndTime is in seconds and is turned into milliseconds as a long before formatting. The
        // text is formatted as yyyy.MM.dd in the device's default time zone.
        String endTime = dateFormat.format(new Date(extraProduct.mEndTime * 1000L));
        String todayBuy = activity.getResources().getString(R.string.today_is_deadline_title);
        String reminderText = activity.getResources().getString(R.string.buy_and_try_dialog_content,
                productList.mSelf.getProductName(), extraProduct.mServiceName, endTime);
        notifier.showTryVersionDialog(todayBuy, reminderText);
    }

    /**
     * 购买时间提醒
     *
     * @param colorId 颜色id
     * @return SpannableStringBuilder
     */
    @Override
    protected SpannableStringBuilder buildTipText(@ColorInt int colorId) {
        // Returns null beyond 30 days or after the deadline; at 0 days the localized word for
        // today is highlighted instead of the number.
        if (remainingDays <= 30) {
            String priText;
            String days = String.valueOf(remainingDays);
            String serviceName = AccountManager.getInstance().getEnterpriseInfo().getServiceName();
            serviceName = serviceName == null ? "" : serviceName;

            if (remainingDays > 0) {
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

            return StringUtil
                    .highlightKeywords(priText + getBuyHintText(), ContextCompat.getColor(activity, colorId),
                    new String[]{days});
        }
        return null;
    }
}
