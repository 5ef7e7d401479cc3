/*
 * File view that is told, once a share list loads, its directory, start, limit and whether to
 * clear old files first.
 */
package com.baidu.cloudenterprise.sharefile;

import com.baidu.cloudenterprise.cloudfile.IFileView;

/**
 * 分享文件列表视图，分享列表加载完成后回调
 */
interface ShareListCallback extends IFileView {

    public void onGetShareListFinished(String dir,
                                       boolean needClearFilesBeforeAdd, int start, int limit);
}
