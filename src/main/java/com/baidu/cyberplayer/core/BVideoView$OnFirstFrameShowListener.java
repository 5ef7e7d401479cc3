package com.baidu.cyberplayer.core;

/**
 * Called with the path string BVideoView receives in onFirstFrameShow.
 */
public interface BVideoView$OnFirstFrameShowListener
{
	void onFirstFrameShow(String paramString);
}
