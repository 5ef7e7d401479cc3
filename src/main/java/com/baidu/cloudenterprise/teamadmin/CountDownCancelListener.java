/*
 * Stops the given countdown timer whenever the dialog it is registered on is dismissed, by any
 * route, so the countdown does not outlive the dialog.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.content.DialogInterface;
import android.os.CountDownTimer;

class CountDownCancelListener implements DialogInterface.OnDismissListener {
    final ModifyMemberInfoActivity activity;
    final CountDownTimer timer;

    CountDownCancelListener(ModifyMemberInfoActivity activity, CountDownTimer timer) {
        this.activity = activity;
        this.timer = timer;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        timer.cancel();
    }
}
