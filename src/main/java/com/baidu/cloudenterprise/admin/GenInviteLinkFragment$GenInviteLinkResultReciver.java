/*
 * Handles the reply to an invite-link generation request, and does nothing when the fragment is
 * null, has no activity, or its activity is finishing. On code 1 with a link, it stores the full
 * link in the fragment and takes the text after the first equals sign as the short link. It then
 * records statistics and copies quota, deadline and both links into InviteMembersActivity, clears
 * the expired flag, shows the success view and sets RESULT_OK. On code 2 it shows a failure toast
 * and re-enables both inputs. For any code it then calls switchToNormal.
 */
package com.baidu.cloudenterprise.admin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;

class GenInviteLinkFragment$GenInviteLinkResultReciver extends WeakRefResultReceiver<GenInviteLinkFragment> {
    public GenInviteLinkFragment$GenInviteLinkResultReciver(final GenInviteLinkFragment fragment, final Handler handler) {
        super(fragment, handler);
    }
    
    @Override
    protected void a(final GenInviteLinkFragment fragment, final int resultCode, final Bundle resultData) {
        if ((fragment != null) && (fragment.getActivity() != null) && (!fragment.getActivity().isFinishing())) {
            switch (resultCode) {
                case 1: {
                    String data = resultData.getString("com.baidu.cloudenterprise.RESULT");
                    // A code-1 reply without a string changes nothing in the activity; only
                    // switchToNormal runs.
                    if (data != null) {
                        fragment.mInviteLink = data;
                        com.baidu.cloudenterprise.kernel.a.e.a("GenInviteLinkFragment", data);
                        // For a link ending in "?c=abc" the short link is "abc". Without any '=',
                        // indexOf gives -1, so the whole link is kept.
                        data = data.substring(data.indexOf("=") + 1);
                        InviteMembersActivity activity = (InviteMembersActivity) fragment.getActivity();
                        
                        // The expiry flag is read before setExpire(false) below, so this event
                        // counts links regenerated after they had expired.
                        if(activity.isExpire()) {
                            com.baidu.cloudenterprise.statistics.d.a().a("set_invite_link_after_outdate");
                        }
                        com.baidu.cloudenterprise.statistics.d.a().a("set_invite_link_success_users");
                        // Unparsable text in the quota field is logged and leaves size at 0, and
                        // that 0 is still handed to the activity.
                        int size = 0;
                        try {
                            size = Integer.valueOf(fragment.mInputEverageSize.getText().toString());
                        } catch(NumberFormatException ex) {
                            com.baidu.cloudenterprise.kernel.a.e.d("GenInviteLinkFragment", ex.getMessage(), ex);
                        }
                        activity.setQuotaSize(size);
                        activity.setDeadlineMills(fragment.mDeadlineMills);
                        activity.setLongLink(fragment.mInviteLink);
                        activity.setExpire(false);
                        activity.setShortLink(data);
                        activity.switchToSucceedUI(true);
                        activity.setResult(Activity.RESULT_OK);
                    }
                    break;
                }
                case 2: {
                    com.baidu.cloudenterprise.widget.ToastUtils.showToast(R.string.gen_invite_link_failed);
                    fragment.mInputEverageSize.setEnabled(true);
                    fragment.mDeadlineText.setEnabled(true);
                    break;
                }
            }
            fragment.switchToNormal();
        }
    }

}
