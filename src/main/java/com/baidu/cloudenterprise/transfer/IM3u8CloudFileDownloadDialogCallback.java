package com.baidu.cloudenterprise.transfer;

import com.baidu.cloudenterprise.cloudfile.model.FileWrapper;

import java.util.ArrayList;

/**
 * Callback for the m3u8 download dialog. It reports which files were chosen, the selected quality,
 * and both the adapter position and the List position.
 */
public interface IM3u8CloudFileDownloadDialogCallback {
    /**
     * 确认下载
     * 
     * @param allM3u8FileList     所有m3u8文件列表
     * @param allClickedFileList  选中的m3u8文件列表
     * @param VideoQuality        选中的视频清晰度
     * @param currentAdapterPos   选中的在adapter中的位置
     * @param currentStartPos     选中的在List中的位置
     */
    void onConfirm(ArrayList<FileWrapper> allM3u8FileList, ArrayList<FileWrapper> allClickedFileList,
                   int VideoQuality, int currentAdapterPos,int currentStartPos);
}
