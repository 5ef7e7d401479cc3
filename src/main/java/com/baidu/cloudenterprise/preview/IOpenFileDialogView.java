/*
 * View callbacks through which the preview flow drives OpenFileDialog: download, cancel, progress
 * and open.
 */
package com.baidu.cloudenterprise.preview;

import com.baidu.cloudenterprise.base.IBaseView;

public interface IOpenFileDialogView extends IBaseView {

    void onDownloadFile();

    void onUnRegisterCancelPreviewFinishBroadcast();

    void onCancelPreview();

    void onDownloadProcess();

    void onOpenFile(String filePath, int status);
}
