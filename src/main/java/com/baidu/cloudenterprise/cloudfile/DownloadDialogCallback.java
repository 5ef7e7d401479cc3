/*
 * Receives the download dialog's confirmed choice and passes the files, the excluded m3u8 files,
 * the mode, the flag and the network type to the presenter. It then ends edit mode.
 */
package com.baidu.cloudenterprise.cloudfile;

import com.baidu.cloudenterprise.cloudfile.model.FileWrapper;
import com.baidu.cloudenterprise.transfer.IM3u8CloudFileDownloadDialogCallback;

import java.util.ArrayList;

class DownloadDialogCallback implements IM3u8CloudFileDownloadDialogCallback {

    final EditFilePresenter presenter;

    DownloadDialogCallback(EditFilePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onConfirm(ArrayList<FileWrapper> downFiles,
            ArrayList<FileWrapper> unDownSm3u8Files, int download, int flag,
            int networkType) {
        presenter.addDownloadTasks(downFiles, unDownSm3u8Files, download, flag, networkType);
        // Edit mode ends after the tasks are handed over, so the selection the presenter read is
        // still intact.
        presenter.view.cancelEditMode();
    }

}
