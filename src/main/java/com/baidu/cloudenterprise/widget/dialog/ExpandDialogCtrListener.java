/*
 * Adds an onNeutral callback, called when a dialog's center button is clicked.
 */
package com.baidu.cloudenterprise.widget.dialog;

public interface ExpandDialogCtrListener extends DialogCtrListener {
    void onNeutral();
}
