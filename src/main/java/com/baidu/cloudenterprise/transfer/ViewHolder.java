package com.baidu.cloudenterprise.transfer;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.cloudenterprise.widget.RotateProgress;

/**
 * 任务列表项view
 */
final class ViewHolder {
    /**
     * 图片view
     */
    ImageView iconView;

    /**
     * title View
     */
    TextView titleView;

    /**
     * 描述信息view
     */
    TextView descView;

    /**
     * failview
     */
    ImageView failIcon;

    /**
     * 状态view
     */
    TextView statusView;

    /**
     * 速度view
     */
    TextView speedView;

    /**
     * 重试按钮
     */
    Button retryButton;

    /**
     * 完成view
     */
    ImageButton finishButton;

    /**
     * 按钮
     */
    RelativeLayout btnBox;

    /**
     * 按钮图标
     */
    ImageView btnIcon;

    /**
     * 选择框
     */
    CheckBox checkBox;

    /**
     * 操作按钮
     */
    Button reloadButton;

    /**
     * 进度条
     */
    RotateProgress progressBar;
}
