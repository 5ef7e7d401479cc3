package com.baidu.cyberplayer.core;

/**
 * Gets the result code from onCropPreviewInit, forwarded unchanged by BVideoView.
 */
public interface BVideoView$OnCropPreviewInitListener
{
	void onCropPreviewInit(int result);
}
