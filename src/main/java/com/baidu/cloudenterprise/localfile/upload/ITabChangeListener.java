package com.baidu.cloudenterprise.localfile.upload;

/**
 * 勾选变更监听
 */
public interface ITabChangeListener {
    
    /**
     * 选多个或全选
     * 
     * @param selectCount 已经选中的
     * @param selectableCount 可选择的总数
     */
    void onTabCountChanged(int selectCount, int selectableCount);
}
