/*
 * Dialog callback that asks the stored fragment to enter the stored directory when the user
 * confirms, and does nothing on cancel. The fragment and path are fixed at construction, so each
 * instance serves a single prompt.
 */
package com.baidu.cloudenterprise.localfile.selectpath;

import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

/**
 * 进入文件夹提示框的回调
 *
 */
class SingleSelectionEnterDirListener implements DialogCtrListener {

    final SingleSelectionSdcardFileFragment fragment;

    /** 即将进入的文件夹路径 */
    final String dirPath;

    /**
     * 构造方法
     *
     * @param fragment 外部类实例对象
     * @param dirPath 需进入的目录路径
     */
    SingleSelectionEnterDirListener(SingleSelectionSdcardFileFragment fragment, String dirPath) {
        this.fragment = fragment;
        this.dirPath = dirPath;
    }

    @Override
    public void onConfirm() {
        fragment.enterDir(dirPath);
    }

    @Override
    public void onCancel() {
    }
}
