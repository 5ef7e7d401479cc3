/*
 * Receives a result on the given handler and tidies the RenameFolderDialog's dialogs. It returns
 * the loading dialog to normal mode, closes the category dialog if it is showing, and on result
 * code 1 also dismisses the loading dialog.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

class RenameFolderHelper$1
        extends ResultReceiver {
    final RenameFolderDialog helper;

    RenameFolderHelper$1(RenameFolderDialog dialog, Handler handler) {
        super(handler);
        this.helper = dialog;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        this.helper.loadingDialog.switch2NormalMode();
        if (this.helper.categoryDialog != null) {
            if (this.helper.categoryDialog.isShowing()) {
                this.helper.categoryDialog.dismiss();
            }
        }
        switch (resultCode) {
            case 1:
                if (this.helper.loadingDialog.isShowing()) {
                    this.helper.loadingDialog.dismiss();
                }
                break;
            default:
                break;
        }
        // Forwards every result code and its data unchanged, after the dialogs have been updated.
        this.helper.resultReceiver.send(resultCode, resultData);
    }
}
