package com.baidu.cloudenterprise.widget.titlebar;

/**
 * 自定义标题栏关闭按钮点击监听器
 */
public interface ITitleBarCloseBtnClickListener {
    /**
     * 关闭按钮点击
     */
    void onCloseButtonClicked();
}
