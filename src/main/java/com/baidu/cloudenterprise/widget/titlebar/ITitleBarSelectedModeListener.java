/*
 * Callbacks for the edit-mode cancel and select-all button clicks.
 */
package com.baidu.cloudenterprise.widget.titlebar;

/**
 * 标题编辑模式点击事件监听器
 */
public interface ITitleBarSelectedModeListener {
    void onCancelClick();

    void onSelectAllClick();
}
