package com.baidu.cloudenterprise.transfer;

/**
 * 选中数量变化回调
 */
interface SelectCountListener {

    /**
     * 选中数量改变
     *
     * @param count 选中数量
     */
    void onSelectCountChange(int count);
}
