package com.baidu.cloudenterprise.teamadmin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.widget.ToastUtils;

/**
 * Handles the save result. Code 1 stores the new quota and deadline on the activity; code 2 shows
 * a network or generic failure toast.
 */
class GenInviteLinkFragment$ModifyInviteLinkResultReceiver extends WeakRefResultReceiver<GenInviteLinkFragment>
    {
        public GenInviteLinkFragment$ModifyInviteLinkResultReceiver(GenInviteLinkFragment weakRef, Handler handler)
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

            switch (resultCode)
            {
                case 1:
                    InviteMembersActivity activity = (InviteMembersActivity) baseFragment.getActivity();
                    int quotaSize = 0;
                    try
                    {
                        // Re-reads the field, e.g. "5" gives 5; non-numeric text leaves 0.
                        quotaSize = Integer.valueOf(baseFragment.mInputAverageSize.getText().toString());
                    }
                    catch (NumberFormatException e)
                    {
                        e.getMessage();
                    }
                    activity.setQuotaSize(quotaSize);
                    activity.setDeadlineMills(baseFragment.mDeadlineMills);
                    // Unlike creation, the long and short links are left as they were, since only
                    // quota and deadline were sent.
                    activity.setExpire(false);
                    activity.switchToSucceedUI(true);
                    activity.setResult(Activity.RESULT_OK);
                    StatisticsReporter.getInstance().record("modify_invite_link_success_users");
                    break;
                case 2:
                    if (ResultUtils.hasNetworkError(resultData))
                    {
                        ToastUtils.showToast(R.string.network_exception_message);
                    }
                    else
                    {
                        ToastUtils.showToast(R.string.save_failed);
                    }
                    baseFragment.switchToNormal();
                    break;
                default:
                    break;
            }
            // Re-enables the form for every result code, including after success.
            baseFragment.switchToNormal();
        }
    }
