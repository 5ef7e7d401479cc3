/*
 * Keeps one process-wide default download directory, which can be set only once and must be set
 * before it is read.
 */
package com.baidu.cloudenterprise.localfile;

import android.text.TextUtils;

/**
 * 保存默认下载目录
 *
 */
public final class DownloadPaths {
	
	/**
	 * 默认下载目录
	 */
	private static String downloadPath;
	
	/**
	 * 获取下载路径
	 */
	public static String getDownloadPath() {
		if (TextUtils.isEmpty(downloadPath)) {
			throw new IllegalStateException("下载路径未初始化！必须在Application中初始化默认下载路径！");
		}
		return downloadPath;
	}

	/**
	 * 设置下载路径（仅在尚未设置时生效）
	 */
	public static void setDownloadPath(String path) {
		// Later calls are ignored once a non-empty path is stored, and an empty argument leaves it
		// unset.
		if (TextUtils.isEmpty(downloadPath)) {
			downloadPath = path;
		}
	}
}
