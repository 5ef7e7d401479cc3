/*
 * Extends Checkable with a choice-mode setter, plus three integer constants for none, single and
 * multiple choice.
 */
package com.baidu.cloudenterprise.widget;

import android.widget.Checkable;

/**
 * 可以作为项目被Checkable选择的接口
 */
public interface ICheckableItem extends Checkable {

    int CHOICE_MODE_NONE = 0;  // 不能选择
    int CHOICE_MODE_SINGLE = 1;  // 单选
    int CHOICE_MODE_MULTIPLE = 2;  // 多选

    /**
     * 设置该选择的模式
     */
    void setChoiceMode(int mode);
}
