package com.baidu.cloudenterprise.widget;

/**
 * 回退键消息监听器接口
 */
public interface IBackKeyListener {
    /**
     * 当点击回退键时调用
     *
     * @return 如果处理了该回退键，返回true，否则返回false
     */
    boolean onBackKeyPressed();
}
