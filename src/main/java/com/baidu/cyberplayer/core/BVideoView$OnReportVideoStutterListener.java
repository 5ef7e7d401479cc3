package com.baidu.cyberplayer.core;

/**
 * Gets the raw stutter log; BVideoView also logs it in chunks.
 */
public interface BVideoView$OnReportVideoStutterListener
{
	void onReportVideoStutterLog(String stutter);
}
