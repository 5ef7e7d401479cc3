package com.baidu.cyberplayer.core;

/**
 * Gets the status BVideoView receives in onBackupFileFinish, passed unchanged.
 */
public interface BVideoView$OnBackupFileFinishListener
{
	void onBackupFileFinish(int result);
}
