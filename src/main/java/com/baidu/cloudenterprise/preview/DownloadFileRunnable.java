/*
 * Posted to the UI thread after a preview task row is deleted, so the view starts its download
 * there.
 */
package com.baidu.cloudenterprise.preview;

class DownloadFileRunnable implements Runnable{

    final RemovePreviewTaskRunnable parent;

    DownloadFileRunnable(RemovePreviewTaskRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.presenter.view.onDownloadFile();
    }
}
