package com.baidu.cloudenterprise.preview.video.source;

import android.content.Context;
import android.os.Parcelable;

import com.baidu.cloudenterprise.preview.video.VideoPlayerConstants.VideoPlayQuality;
import com.baidu.cloudenterprise.preview.video.controller.IVideoAsynTaskFinishCallbacker;

/**
 * 视频来源的通用信息定义
 */
public interface IVideoSource extends Parcelable {
	/**
	 * 查询视频的播放地址，是一个异步操作
	 */
	void loadPlayPath(Context context, IVideoAsynTaskFinishCallbacker callbacker);
	
	/**
	 * 根据播放路径检查是否支持该清晰度的播放
	 */
	boolean isQualitySupported(String playablePath, VideoPlayQuality quality);
	
	/**
	 * 查询视频的后缀名，本地无法得到时进行异步查询
	 */
	void loadFileExtension(Context context, IVideoAsynTaskFinishCallbacker callbacker);
	
	/**
	 * 查询本地是否存在可以播放的流畅版视频的播放地址，该方法
	 * 不是异步的，直接返回该地址
	 */
	String getLocalPlayPath();
	
	/**
	 * 获取流媒体播放地址
	 */
	String getStreamUrl();
	
	/**
	 * 在线播放场景，查询视频的播放地址等信息，是一个异步操作
	 */
	void loadOnlineInfo(Context context, IVideoAsynTaskFinishCallbacker callbacker);
	
	/**
	 * 根据服务器路径等信息进行查询，这是一个异步操作，结果通过回调返回
	 */
	void loadCachedPlay(Context context, String serverPath, String fsId, IVideoAsynTaskFinishCallbacker callbacker);
	
	/**
	 * 返回视频清晰度选择的结果
	 */
	VideoPlayQuality getPlayQuality();
	
	/**
	 * 返回该视频的md5
	 */
	String getMd5(Context context);
}
