/*
 * Callback for a dialog's confirm and cancel buttons.
 */
package com.baidu.cloudenterprise.widget.dialog;

public interface DialogCtrListener {
    void onConfirm();

    void onCancel();
}
