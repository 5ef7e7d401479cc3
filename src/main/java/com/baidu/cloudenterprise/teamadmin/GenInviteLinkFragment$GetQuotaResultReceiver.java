package com.baidu.cloudenterprise.teamadmin;

import android.os.Bundle;
import android.os.Handler;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.model.QuotaBean;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;

class GenInviteLinkFragment$GetQuotaResultReceiver extends WeakRefResultReceiver<GenInviteLinkFragment>
    {
        public GenInviteLinkFragment$GetQuotaResultReceiver(GenInviteLinkFragment weakRef, Handler handler)
        {
            super(weakRef, handler);
        }

        @Override
        protected void onResult(GenInviteLinkFragment baseFragment, int resultCode, Bundle resultData)
        {
            if (baseFragment == null || baseFragment.getActivity() == null || baseFragment.getActivity().isFinishing())
            {
                return;
            }

            // The host must be InviteMembersActivity, or the cast throws.
            InviteMembersActivity activity = (InviteMembersActivity)baseFragment.getActivity();
            switch (resultCode)
            {
            case 1:
                activity.hideLoadingDialog();
                QuotaBean quota = resultData.getParcelable("com.baidu.cloudenterprise.RESULT");
                // API返回的单位是Byte, 转换成GB
                baseFragment.mAvailableQuota = (int) (quota.getAvailableSize() / 1073741824L);
                String quotaText = String.format(baseFragment.getResources().getString(R.string.enterprise_all_quota), baseFragment.mAvailableQuota);
                baseFragment.mAvailableQuotaView.setText(quotaText);
                break;
            case 2:
                // The refresh listener is set before the error dialog is shown, so the retry is in
                // place when the dialog appears.
                activity.setRefreshListener(new QuotaRetryClickListener(this, activity, baseFragment));
                activity.showErrorDialog();
                break;
            default:
                break;
            }
        }

    }
