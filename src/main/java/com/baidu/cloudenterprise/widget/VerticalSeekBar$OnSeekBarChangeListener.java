package com.baidu.cloudenterprise.widget;

/**
 * Receives progress changes of VerticalSeekBar. fromUser is true for touch and false for changes
 * set in code.
 */
public interface VerticalSeekBar$OnSeekBarChangeListener {
    /**
     * @param progress
     * @param fromUser
     *            is from user touch response or not
     */
    void onProgressChanged(int progress, boolean fromUser);
}
