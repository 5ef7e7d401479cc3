package com.baidu.cyberplayer.core;

/**
 * All four preload callbacks go to one listener set together.
 */
public interface BVideoView$OnIntoPreloadListener
{
	void onIntoPreload(int result);

	void onPreloadProgress(int progress);

	void onPreloadTimeout();

	void onPreloadLoopTimes(int times);
}
