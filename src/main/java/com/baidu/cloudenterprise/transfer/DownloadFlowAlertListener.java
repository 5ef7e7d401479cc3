package com.baidu.cloudenterprise.transfer;

import android.os.Handler;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.transfer.base.Processor;
import com.baidu.cloudenterprise.wifionly.FlowAlertDialogManager;

/**
 * Reports whether to show the Wi-Fi-only prompt before a download task is added.
 */
public class DownloadFlowAlertListener implements Processor.OnAddTaskListener {

    /**
     * Bound to the main looper so the dialog is shown on the UI thread whatever thread calls
     * showsWifiOnlyPrompt().
     */
    private static Handler mainHandler = new Handler(BaseApplication.getInstance().getMainLooper());

    @Override
    public boolean showsWifiOnlyPrompt() {
        // Returns true exactly when the prompt is needed, after posting it.
        if (FlowAlertDialogManager.getInstance().needsWifiOnlyPrompt()) {
            postFlowAlert();
            return true;
        }
        return false;
    }

    private void postFlowAlert() {
        mainHandler.post(new DownloadFlowAlertTask(this));
    }
}
