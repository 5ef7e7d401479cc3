/*
 * Handles only result code 1. It stores the parcelled CompanyProductListInfo straight into the
 * owner's productInfo field, then shows the reminder if a show was pending, or otherwise refreshes
 * it.
 */
package com.baidu.cloudenterprise.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.cloudenterprise.account.api.model.CompanyProductListInfo;

/**
 * Passes the product list result back to the owning DeadlineReminderManager on the given
 * handler's thread.
 */
class ReminderResultReceiver extends ResultReceiver {

    final DeadlineReminderManager owner;

    ReminderResultReceiver(DeadlineReminderManager ownerView, Handler handler) {
        super(handler);
        owner = ownerView;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        // Any other result code is ignored and leaves the owner untouched.
        if (resultCode == 1) {
            owner.productInfo = (CompanyProductListInfo) resultData
                    .getParcelable("com.baidu.cloudenterprise.RESULT");
            // The field is assigned before this check, so an incomplete result still replaces the
            // owner's earlier productInfo, and only the show or refresh is skipped.
            if (owner.productInfo == null || owner.productInfo.mSelf == null || owner.productInfo.mNormal == null)
                return;
            if (owner.pendingShow) {
                owner.showDeadlineOrRequest();
                // pendingShow is still true while showDeadlineOrRequest runs and is cleared only
                // after it returns.
                owner.pendingShow = false;
            } else {
                owner.refreshReminder();
            }
        }
    }

}
