package com.baidu.cyberplayer.core;

/**
 * Gets the value BVideoView receives in onP2pUsed, passed through unchanged.
 */
public interface BVideoView$OnP2pUsedListener
{
	void onP2pUsed(int used);
}
