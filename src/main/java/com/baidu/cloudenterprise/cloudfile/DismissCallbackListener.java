/*
 * Dialog listener whose confirm and cancel behave alike. Each dismisses the dialog first and then
 * runs the optional callback, so the caller's follow-up happens whichever button is pressed.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.app.Dialog;

import com.baidu.cloudenterprise.kernel.util.Callback;
import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class DismissCallbackListener implements DialogCtrListener {
    final SearchFragment fragment;
    final Dialog dialog;
    final Callback callback;
    
    DismissCallbackListener(final SearchFragment fragment, final Dialog dialog, final Callback callback) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.callback = callback;
    }
    
    @Override
    public void onConfirm() {
        dialog.dismiss();
        
        // The callback may be null; then only the dismissal happens, here and in onCancel.
        if (callback != null) {
            callback.invoke();   
        }
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
        
        if (callback != null) {
            callback.invoke();   
        }
    }
}
