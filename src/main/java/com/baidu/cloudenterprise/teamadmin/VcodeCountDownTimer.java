/*
 * Drives the resend countdown on a button. Each tick shows the get_vcode_wait text with the whole
 * seconds left, and finishing re-enables the button with its get_vcode label.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.os.CountDownTimer;
import android.widget.Button;

import com.baidu.cloudenterprise.R;

class VcodeCountDownTimer extends CountDownTimer {
    final ModifyMemberInfoActivity activity;

    final Button button;

    VcodeCountDownTimer(ModifyMemberInfoActivity activity, long millisInFuture, long countDownInterval, Button button) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, e.g. 59800 ms left shows 59.
        button.setText(activity.getString(R.string.get_vcode_wait, millisUntilFinished / 1000L));
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setText(R.string.get_vcode);
    }
}
