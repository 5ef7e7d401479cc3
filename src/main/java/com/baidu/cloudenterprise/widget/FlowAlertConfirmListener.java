/*
 * Sends a confirm click to the listener held at click time in FlowAlertDialog's static mListener
 * field, which is shared by all instances.
 */
package com.baidu.cloudenterprise.widget;

import android.view.View;

/**
 * 设置确定监听
 */
class FlowAlertConfirmListener implements View.OnClickListener {
    final FlowAlertDialog dialog;

    FlowAlertConfirmListener(FlowAlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        FlowAlertDialog.mListener.onConfirm();
    }
}
