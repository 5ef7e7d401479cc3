package com.baidu.cloudenterprise.localfile.upload;

/**
 * Fragment通信接口
 *
 */
public interface IFragmentInterface {

    /**
     * 上传路径按钮点击响应
     */
    public void clickUploadPathBtn();

    /**
     * OK按钮点击响应
     */
    public void clickSelectOkBtn();
}
