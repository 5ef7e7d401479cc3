/*
 * Declares what a video offers besides playback: the share and download operations it supports,
 * its fsid, a statistics object, whether it is an online source, and a FileWrapper form of itself.
 */
package com.baidu.cloudenterprise.preview.video.source;

import com.baidu.cloudenterprise.cloudfile.model.FileWrapper;
import com.baidu.cloudenterprise.preview.video.statistics.VideoPlaybackStats;

/**
 * 定义视频拥有的操作
 */
public interface IVideoOperation {
	/**
	 * 视频支持的操作类型
	 */
	public static enum VideoOperationType {
		SHARE, 
		DOWNLOAD
	} 

	VideoOperationType[] getOperationTypes();
	long getFsId();
	VideoPlaybackStats getStatisticsInfo();
	boolean isOnlineSource();
	FileWrapper toFileWrapper();
}
