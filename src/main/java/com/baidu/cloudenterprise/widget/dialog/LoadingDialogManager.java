/*
 * Keeps at most one visible loading dialog per manager, made by LoadingDialog.show. A call while
 * one is showing does nothing, even with a different stringId, and BackKeyListener consumes back
 * presses on it. dismiss catches any exception thrown while closing.
 */
package com.baidu.cloudenterprise.widget.dialog;

import android.app.Activity;
import android.app.Dialog;

public class LoadingDialogManager {

    private Activity activity;
    private Dialog dialog;

    public LoadingDialogManager(Activity activity) {
        this.activity = activity;
    }

    public void show(int stringId) {
        if (null == dialog || !dialog.isShowing()) {
            dialog = LoadingDialog.show(activity, stringId);
            if (null != dialog) {
                dialog.setOnKeyListener(new BackKeyListener(this));
            }
        }
    }

    public void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            e.getMessage();
        } catch (Exception e) {
            e.getMessage();
        }
    }

}
