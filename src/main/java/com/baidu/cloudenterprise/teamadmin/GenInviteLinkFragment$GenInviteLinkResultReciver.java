package com.baidu.cloudenterprise.teamadmin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.widget.ToastUtils;

/**
 * Handles the create-link result, where code 1 is success and 2 is failure.
 */
class GenInviteLinkFragment$GenInviteLinkResultReciver extends WeakRefResultReceiver<GenInviteLinkFragment>
    {
        public GenInviteLinkFragment$GenInviteLinkResultReciver(GenInviteLinkFragment weakRef, Handler handler)
        {
            super(weakRef, handler);
        }

        @Override
        protected void onResult(GenInviteLinkFragment baseFragment, int resultCode, Bundle resultData)
        {
            // Results arriving after the fragment or its activity is gone are ignored.
            if (baseFragment == null || baseFragment.getActivity() == null || baseFragment.getActivity().isFinishing())
            {
                return;
            }

            switch (resultCode)
            {
            case 1:
                String result = resultData.getString("com.baidu.cloudenterprise.RESULT");
                // A success without a link string changes nothing, though the form is still
                // re-enabled below.
                if (result != null)
                {
                    baseFragment.mInviteLink = result;
                    InviteMembersActivity activity = (InviteMembersActivity)baseFragment.getActivity();
                    if (activity.isExpire())
                    {
                        // Checked before setExpire(false) below, so it counts links set after the
                        // previous one expired.
                        StatisticsReporter.getInstance().record("set_invite_link_after_outdate");
                    }
                    StatisticsReporter.getInstance().record("set_invite_link_success_users");
                    int quotaSize = 0;
                    try
                    {
                        // The input was disabled during the request, so it still holds the
                        // submitted value. Non-numeric text leaves 0.
                        quotaSize = Integer.valueOf(baseFragment.mInputAverageSize.getText().toString());
                    }
                    catch (NumberFormatException e)
                    {
                        e.getMessage();
                    }
                    activity.setQuotaSize(quotaSize);
                    activity.setDeadlineMills(baseFragment.mDeadlineMills);
                    activity.setLongLink(baseFragment.mInviteLink);
                    activity.setExpire(false);
                    // The short link is the text after the first '=', e.g. "...?s=abc" gives
                    // "abc". With no '=', indexOf is -1 and the whole link is kept.
                    activity.setShortLink(result.substring(result.indexOf("=") + 1));
                    activity.switchToSucceedUI(true);
                    activity.setResult(Activity.RESULT_OK);
                }
                break;
            case 2:
                ToastUtils.showToast(R.string.gen_invite_link_failed);
                baseFragment.mInputAverageSize.setEnabled(true);
                baseFragment.mDeadlineText.setEnabled(true);
                baseFragment.switchToNormal();
                break;
            default:
                break;
            }
            // Runs for every result code, so the form always ends up enabled; the call in case 2
            // repeats it.
            baseFragment.switchToNormal();
        }
    }
