/*
 * Declares view callbacks for updating download progress and resetting the download button.
 */
package com.baidu.cloudenterprise.preview.video;

import com.baidu.cloudenterprise.base.IBaseView;

/**
 * 视频播放器插件相关界面接口
 */
public interface IVideoPluginView extends IBaseView {

    void reSetDownLoadProgress(int progress);

    void resetDownLoadButton();
}
