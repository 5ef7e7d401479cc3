/*
 * Handles the send-code button. If the activity's mPhone field does not hold a valid phone number,
 * only a toast is shown. Otherwise the countdown starts, the button is disabled and a send-token
 * job is queued for that number.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.kernel.util.StringUtil;
import com.baidu.cloudenterprise.teamadmin.api.TeamAdminJobs;
import com.baidu.cloudenterprise.widget.ToastUtils;

class SendVcodeClickListener implements View.OnClickListener {
    final ModifyMemberInfoActivity activity;
    final CountDownTimer timer;
    final Button sendButton;

    SendVcodeClickListener(ModifyMemberInfoActivity activity, CountDownTimer timer, Button sendButton) {
        this.activity = activity;
        this.timer = timer;
        this.sendButton = sendButton;
    }

    @Override
    public void onClick(View v) {
        if (!StringUtil.isPhoneNumber(activity.mPhone.getText().toString())) {
            ToastUtils.showToast(R.string.phone_invalid);
        } else {
            // The timer starts before the request, so the countdown runs while the job is pending;
            // the result receiver is given the same button and timer so it can act on them.
            timer.start();
            sendButton.setEnabled(false);
            TeamAdminJobs.enqueueSendToken(new ApiParams(activity, new
                    ModifyMemberInfoActivity.SendTokenResultReceiver(activity, new Handler(),
                    sendButton, timer)), activity.mPhone.getText().toString());
        }

    }
}
