/*
 * Callbacks for the title bar's back and right-button clicks.
 */
package com.baidu.cloudenterprise.widget.titlebar;

public interface ICommonTitleBarClickListener {
    /**
     * 点击返回按钮
     */
    void onBackButtonClicked();

    /** 右侧按钮点击事件 */
    void onRightButtonClicked();
}
