package com.baidu.cyberplayer.core;

/**
 * Gets the path from coverCore's cover callback, forwarded unchanged by BVideoView.
 */
public interface BVideoView$OnGetVideoCoverListener
{
	void onGetVideoCover(String paramString);
}
