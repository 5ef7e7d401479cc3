package com.baidu.cyberplayer.core;

/**
 * Gets the result string BVideoView receives in onGetKeyframe, passed unchanged.
 */
public interface BVideoView$OnGetKeyframeListener
{
	void onGetKeyframe(String result);
}
