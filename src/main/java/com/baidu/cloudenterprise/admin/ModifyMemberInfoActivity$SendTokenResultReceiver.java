/*
 * Handles the result of a verification-code request made from the member edit screen. It keeps the
 * send button and countdown timer given at construction. On most failures it cancels the timer and
 * restores the button's enabled state and label, so another code can be requested. Results that
 * reach a null or finishing activity are dropped.
 */
package com.baidu.cloudenterprise.admin;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.widget.Button;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;

class ModifyMemberInfoActivity$SendTokenResultReceiver extends WeakRefResultReceiver<ModifyMemberInfoActivity> {
    private Button button;
    private CountDownTimer timer;

    public ModifyMemberInfoActivity$SendTokenResultReceiver(ModifyMemberInfoActivity context, Handler handler,
                                   Button button, CountDownTimer timer) {
        super(context, handler);
        this.button = button;
        this.timer = timer;
    }

    @Override
    protected void a(ModifyMemberInfoActivity context, int resultCode, Bundle resultData) {
        if (context == null || context.isFinishing()) {
            return;
        }
        switch (resultCode) {
            case 1:
                com.baidu.cloudenterprise.widget.ToastUtils.showToast(R.string.get_vcode_success);
                break;
            case 2:
                // When g.a returns true for the bundle, the network-exception toast replaces any
                // error-code handling and the ERROR key is never read.
                if (com.baidu.cloudenterprise.base.api.g.a(resultData)) {
                    timer.cancel();
                    button.setEnabled(true);
                    button.setText(R.string.get_vcode);
                    com.baidu.cloudenterprise.widget.ToastUtils.showToast(R.string.network_exception);
                    break;
                }
                int errorCode = resultData.getInt("com.baidu.cloudenterprise.ERROR");
                // Error 108 only shows the too-many toast. The timer keeps running and the button
                // is left as it is, whereas every other error resets both.
                if (errorCode == 108) {
                    com.baidu.cloudenterprise.widget.ToastUtils.showToast(R.string.get_vcode_too_much);
                } else {
                    timer.cancel();
                    button.setEnabled(true);
                    button.setText(R.string.get_vcode);
                    com.baidu.cloudenterprise.widget.ToastUtils.showToast(R.string.get_vcode_failed);
                }
                break;
        }
    }
}
