/*
 * Handles the reply to the quota lookup started by getAvailableQuota, but only while the
 * fragment's activity is alive. On code 1 it hides the loading dialog, subtracts d() from a() on
 * the returned QuotaBean, and shows the remainder in whole gigabytes. On code 2 it registers a
 * refresh listener and shows the error dialog.
 */
package com.baidu.cloudenterprise.admin;

import android.os.Bundle;
import android.os.Handler;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.model.QuotaBean;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;

class GenInviteLinkFragment$GetQuotaResultReceiver extends WeakRefResultReceiver<GenInviteLinkFragment> {
    
    public GenInviteLinkFragment$GetQuotaResultReceiver(final GenInviteLinkFragment fragment, final Handler handler) {
        super(fragment, handler);
    }
    
    @Override
    protected void a(final GenInviteLinkFragment fragment, final int resultCode, final Bundle resultData) {
        if ((fragment != null) && (fragment.getActivity() != null) && (!fragment.getActivity().isFinishing())) {
            InviteMembersActivity activity = (InviteMembersActivity) fragment.getActivity();
            switch (resultCode) {
                case 1: {
                    activity.hideLoadingDialog();
                    QuotaBean quota = (QuotaBean) resultData.getParcelable("com.baidu.cloudenterprise.RESULT");
                    long availableSize = quota.a() - quota.d();
                    // bytes to whole GB
                    fragment.mAvailableQuota = (int)(availableSize / 1073741824L);
                    String content = String.format(fragment.getResources().getString(R.string.available_quota), fragment.mAvailableQuota);
                    fragment.mAvailableQuotaView.setText(content);
                    break;
                }
                case 2: {
                    activity.setRefreshListener(new e(this, activity, fragment));
                    activity.showErrorDialog();
                    break;
                }
            }
        }
    }
}
