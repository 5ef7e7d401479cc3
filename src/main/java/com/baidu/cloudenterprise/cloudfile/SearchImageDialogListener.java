/*
 * Handles both buttons of a dialog that has a check box. When the box is ticked, either button
 * saves show_text_search_image_dialog as false. Confirm sends feedback in loading mode if
 * sendFeedback is false, and otherwise runs the callback and dismisses. Cancel runs the callback,
 * if any, and dismisses.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.app.Dialog;
import android.os.Handler;
import android.widget.CheckBox;

import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;
import com.baidu.cloudenterprise.kernel.util.Callback;
import com.baidu.cloudenterprise.message.api.NoticeTasks;
import com.baidu.cloudenterprise.widget.dialog.BaseDialogBuilder;
import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class SearchImageDialogListener implements DialogCtrListener {
    final SearchFragment fragment;
    final CheckBox checkBox;
    final boolean sendFeedback;
    final BaseDialogBuilder confirmDialog;
    /**
     * May be null; every use below is guarded.
     */
    final Callback callback;
    final Dialog dialog;
    
    SearchImageDialogListener(final SearchFragment fragment, final CheckBox checkBox, final boolean sendFeedback,
            final BaseDialogBuilder confirmDialog, final Callback callback, final Dialog dialog) {
        this.fragment = fragment;
        this.checkBox = checkBox;
        this.sendFeedback = sendFeedback;
        this.confirmDialog = confirmDialog;
        this.callback = callback;
        this.dialog = dialog;
    }
    
    @Override
    public void onConfirm() {
        if (checkBox.isChecked()) {
            ConfigStore2.getInstance().putBoolean("show_text_search_image_dialog", false);
            ConfigStore2.getInstance().commit();
        }
        
        // On this path the dialog is neither dismissed nor the callback run here. The confirm
        // dialog stays in loading mode, and both it and the callback are handed to the
        // SendFeedbackResultReceiver.
        if (!sendFeedback) {
            confirmDialog.showLoading();
            SearchFragment.SendFeedbackResultReceiver receiver = new SearchFragment.SendFeedbackResultReceiver(
                    fragment, new Handler(), confirmDialog, callback);
            NoticeTasks.sendFeedback(new ApiParams(fragment.getContext(), receiver), 151);
        } else {
            // The callback runs before the dismissal, here and in onCancel.
            if (callback != null) {
                callback.invoke();
            }
            
            dialog.dismiss();
        }
    }
    
    @Override
    public void onCancel() {
        if (checkBox.isChecked()) {
            ConfigStore2.getInstance().putBoolean("show_text_search_image_dialog", false);
            ConfigStore2.getInstance().commit();
        }
        
        if (callback != null) {
            callback.invoke();
        }
        
        dialog.dismiss();
    }
}
