package com.baidu.cloudenterprise.localfile.baseui;

/**
 * Notified after a selection change, e.g. select-all, with selected and selectable totals.
 */
public interface ISelectChangeListener {
    /**
     * 选中文件变化时的回调
     * @param checkCount 当前选中的文件总数
     * @param selectableCount 当前可选择中的文件总数
     */
    void onSelectedCountChanged(int checkCount, int selectableCount);
}
