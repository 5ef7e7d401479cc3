package com.baidu.cyberplayer.core;

/**
 * Gets the result code from onVideoTransState, forwarded unchanged by BVideoView.
 */
public interface BVideoView$OnVideoTransStateListener
{
	void onVideoTransState(int result);
}
