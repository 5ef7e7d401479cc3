package com.baidu.cloudenterprise.transfer;

/**
 * 从错误列表中重新加载
 */
interface ReloadClickListener {

    /**
     * 重新加载按钮点击事件。
     */
    void onReloadBtnClick();
}
