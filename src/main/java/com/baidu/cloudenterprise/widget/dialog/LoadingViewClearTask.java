/*
 * Runnable that clears any animation on the given LoadingDialog's loadingView when it runs.
 */
package com.baidu.cloudenterprise.widget.dialog;

class LoadingViewClearTask implements Runnable {

    final LoadingDialog loadingDialog;

    LoadingViewClearTask(LoadingDialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void run() {
        loadingDialog.loadingView.clearAnimation();
    }
}
