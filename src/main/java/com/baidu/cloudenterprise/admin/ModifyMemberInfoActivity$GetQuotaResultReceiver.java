/*
 * Receives the quota result for the member edit screen. It converts the value from quota.a() with
 * bytesToGb, stores the result in the member info's field i and shows it in the quota box. Other
 * result codes, a null bean and a null or finishing activity are all ignored.
 */
package com.baidu.cloudenterprise.admin;

import android.os.Bundle;
import android.os.Handler;

import com.baidu.cloudenterprise.account.model.QuotaBean;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;

class ModifyMemberInfoActivity$GetQuotaResultReceiver extends WeakRefResultReceiver<ModifyMemberInfoActivity> {

    public ModifyMemberInfoActivity$GetQuotaResultReceiver(ModifyMemberInfoActivity context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected void a(ModifyMemberInfoActivity context, int resultCode, Bundle resultData) {
        if (context == null || context.isFinishing()) {
            return;
        }
        switch (resultCode) {
            case 1:
                QuotaBean quota = resultData.getParcelable("com.baidu.cloudenterprise.RESULT");
                if (quota != null) {
                    // Field i is assigned before setText, so any watcher that the text change
                    // notifies already sees the box and the field agree.
                    context.mMemberInfo.i = bytesToGb(quota.a());
                    context.mQuota.setText(String.valueOf(context.mMemberInfo.i));
                }
                break;
        }
    }

    /**
     * This rounds up, not down: 1 byte gives 1, exactly 1073741824 gives 1, 1073741825 gives 2 and
     * 0 gives 0. Dividing by a double keeps the fraction, so ceil has something to round.
     */
    private int bytesToGb(long bytes) {
        return (int) Math.ceil(bytes / (1024.0 * 1024 * 1024));
    }
}
