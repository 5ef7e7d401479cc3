/*
 * Sends a cancel click to whatever listener FlowAlertDialog's static mListener field holds at
 * click time. That single field is shared by every instance.
 */
package com.baidu.cloudenterprise.widget;

import android.view.View;

/**
 * 取消
 */
class FlowAlertCancelListener implements View.OnClickListener {
    final FlowAlertDialog dialog;

    FlowAlertCancelListener(FlowAlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        FlowAlertDialog.mListener.onCancel();
    }
}
