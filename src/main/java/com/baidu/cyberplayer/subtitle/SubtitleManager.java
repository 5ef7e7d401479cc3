/*
 * Loads a subtitle for a video, either from a local file or after downloading it to a chosen path,
 * and lazily creates one SubtitleController that pushes each timed SubtitleItem to the
 * SubtitleView. Errors go to the SubtitleErrorCallback with numeric codes (3001, 3002, 3006,
 * 3013), and download requests also answer through a DownFinishCallback. releaseSubtitle reports
 * statistics and drops the controller but keeps the path and offsets. A later seekTo then reloads
 * the subtitle and reapplies those offsets.
 */
package com.baidu.cyberplayer.subtitle;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.baidu.cyberplayer.core.BVideoView;
import com.baidu.cyberplayer.subtitle.utils.DownFinishCallback;
import com.baidu.cyberplayer.subtitle.utils.Result;
import com.baidu.cyberplayer.subtitle.utils.SubtitleError;
import com.baidu.cyberplayer.subtitle.utils.SubtitleErrorCallback;
import com.baidu.cyberplayer.utils.Logger;
import com.baidu.cyberplayer.utils.NetworkUtils;
import com.baidu.cyberplayer.utils.StatisticProcessor;
import com.baidu.cyberplayer.utils.SubtitleControl;
import com.baidu.cyberplayer.utils.SubtitleDownloader;
import com.baidu.cyberplayer.utils.SubtitleItem;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class SubtitleManager {

	/**
	 * Last loaded path, local or downloaded; it survives release so that seekTo can reload from
	 * it.
	 */
	String subtitlePath;

	Context context;
	private BVideoView videoView;
	SubtitleView subtitleView;
	SubtitleErrorCallback errorCallback;
	/**
	 * volatile, so each thread reads the latest visibility flag.
	 */
	private volatile boolean showSubtitle;
	private SubtitleSettings settings;
	/**
	 * Null before a successful init and after release; the methods treat null as "nothing loaded".
	 */
	SubtitleController player;

	private String downloadUrl;
	private SubtitleSource subtitleSource;
	/**
	 * Manual offset from manualSyncSubtitle; it is reported in statistics and reapplied by seekTo
	 * after a reload.
	 */
	private int syncOffset;
	/**
	 * Offset from syncTime given at download; loadSubtitle resets it to 0, so callers must set it
	 * again afterwards.
	 */
	int seekOffset;

	enum SubtitleSource {
		ONLINE, LOCAL
	}

	/**
	 * 构造函数. 用于创建实例
	 * 
	 * @param context
	 *            组件上下文
	 * @param videoView
	 *            视频播放控制器
	 * @param subtitleView
	 *            字幕视图
	 * @param errorCallback
	 *            错误回调
	 */
	public SubtitleManager(Context context, BVideoView videoView,
			SubtitleView subtitleView, SubtitleErrorCallback errorCallback) {
		this.context = context;
		this.videoView = videoView;
		this.subtitleView = subtitleView;
		this.errorCallback = errorCallback;
	}

	/**
	 * Does nothing when a controller exists, so a later start call reuses it and only calls start
	 * with the new path. If create returns null, no listener is attached.
	 */
	private void initSubtitle() {
		if (player != null) {
			Logger.d("SubtitlePlayManager", "subtitle has already inited");
			return;
		}
		player = SubtitleController.create(context, videoView, subtitleView,
				errorCallback);

		if (player != null) {
			setIsShowSubtitle(true);
			attachListener();
		}
	}

	/**
	 * Forwards each timed item to the view and gives the view the shared settings, creating them
	 * if needed.
	 */
	private void attachListener() {
		player.setListener(new SubtitleControl.SubtitleListener() {
			@Override
			public void onSubtitle(SubtitleItem item) {
				subtitleView.setCurrentSubtitle(item);
			}
		});

		subtitleView.registerSettings(getSubtitleSettings());
	}

	/**
	 * 为视频添加本地字幕
	 * 
	 * @param subtitlePath
	 *            本地字幕文件路径
	 */
	public void startSubtitle(String subtitlePath) {
		if (TextUtils.isEmpty(subtitlePath)) {
			SubtitleError.notifyErrorOccurred(context, "", errorCallback,
					3002,
					"subtitlePath must not empty.");
			return;
		}

		// The check ignores case, so "Movie.SRT" passes and "movie.txt" reports 3002.
		if (!isSubtitleFile(subtitlePath)) {
			SubtitleError.notifyErrorOccurred(context, subtitlePath,
					errorCallback, 3002,
					"subtitlePath must be end with subtitle type");
			return;
		}

		loadSubtitle(subtitlePath, SubtitleSource.LOCAL);
	}

	private void loadSubtitle(String subtitlePath, SubtitleSource subtitleSource) {
		this.subtitlePath = subtitlePath;

		this.subtitleSource = subtitleSource;
		// Reset before init, so any offset must be applied after this method returns, as
		// downloadSubtitle and seekTo do.
		seekOffset = 0;

		initSubtitle();
		if (player == null) {
			Logger.d("SubtitlePlayManager", "init subtitle failed");
			SubtitleError.notifyErrorOccurred(context, this.subtitlePath,
					errorCallback,
					3001,
					"subtitle init failed");
		} else {
			player.start(subtitlePath);
		}
	}

	/**
	 * 动态添加字幕
	 * 
	 * @param subtitleUrl
	 *            字幕路径
	 * @param downDir
	 *            默认存放的目录
	 * @param fileName
	 *            本地命名的文件名，需要以文件类型结尾（eg: Avatar.srt）
	 * @param syncTime
	 *            字幕的显示的时间轴
	 * @param callback
	 *            下载完成回调
	 */
	public void startSubtitle(final String subtitleUrl, String downDir, String fileName,
							  int syncTime, DownFinishCallback callback) {
		// The checks run in order: network first, then empty parameters. Each failure goes to both
		// the error callback and the download callback.
		if (!NetworkUtils.isNetworkConnected(context)) {
			SubtitleError.notifyErrorOccurred(context, subtitleUrl, errorCallback,
					3006,
					"network not connected!");
			if (callback != null) {
				callback.onDownFinished(false, "network not connected!");
			}
		} else if (TextUtils.isEmpty(downDir) || TextUtils.isEmpty(fileName)) {
			SubtitleError.notifyErrorOccurred(context, "", errorCallback,
					3002,
					"params must not be empty!");
			if (callback != null) {
				callback.onDownFinished(false, "params must not be empty!");
			}
		} else {
			// buildDownloadPath has already reported its own error, so only the download callback
			// is told here.
			final String fullPath = buildDownloadPath(downDir, fileName);
			if (null == fullPath) {
				if (callback != null) {
					callback.onDownFinished(false, "dir or fileName illegal!");
				}
				return;
			}
			downloadSubtitle(subtitleUrl, fullPath, syncTime, callback);
		}
	}

	private void downloadSubtitle(final String subtitleUrl, final String fullPath,
								  final int syncTime, final DownFinishCallback callback) {

		// Kept only for the statistics report.
		this.downloadUrl = subtitleUrl;

		new SubtitleDownloader(new SubtitleDownloader.DownloadCallback() {
			@Override
			public void onDownloadResult(Result<String> result) {
				if (result.error != null) {
					SubtitleError.notifyErrorOccurred(context, subtitleUrl,
							errorCallback, result.error.errorCode,
							result.error.errorMsg);
					if (callback != null) {
						callback.onDownFinished(false, result.error.errorMsg);
					}
					return;
				}

				// result.value is the path of the saved file.
				subtitlePath = result.value;

				loadSubtitle(subtitlePath, SubtitleSource.ONLINE);
				// A syncTime of 0 means no offset. The offset is set after loadSubtitle because
				// that call zeroes seekOffset.
				if (syncTime != 0) {
					seekOffset = syncTime;
					if (player != null) {
						player.setOffset(syncTime);
					}
				}

				if (callback != null) {
					callback.onDownFinished(true, result.value);
				}
			}
		}).download(subtitleUrl, fullPath);
	}

	/**
	 * 动态添加字幕，如果你想指定存储路径和文件名
	 * 
	 * @param subtitleUrl
	 *            字幕路径
	 * @param subtitleFilePath
	 *            字幕下载全路径
	 * @param syncTime
	 *            字幕的显示的时间轴
	 * @param callback
	 *            下载完成回调
	 */
	public void startSubtitle(final String subtitleUrl, String subtitleFilePath,
							  final int syncTime, final DownFinishCallback callback) {
		if (!NetworkUtils.isNetworkConnected(context)) {
			SubtitleError.notifyErrorOccurred(context, "", errorCallback,
					3006,
					"network not connected!");
			if (callback != null) {
				callback.onDownFinished(false, "network not connected!");
			}
		} else if (TextUtils.isEmpty(subtitleFilePath)) {
			SubtitleError.notifyErrorOccurred(context, "", errorCallback,
					3002,
					"fullPath must not be empty!");
			if (callback != null) {
				callback.onDownFinished(false, "fullPath must not be empty!");
			}
		} else {
			File file = new File(subtitleFilePath);
			// A bare name such as "a.srt" has no parent and is rejected.
			String fullDirPath = file.getParent();
			// Short-circuit order means the parent directories are created before the file name is
			// checked.
			if (null == fullDirPath || !ensureDirectory(fullDirPath)
					|| !isValidSubtitleFileName(subtitleFilePath)) {
				if (callback != null) {
					callback.onDownFinished(false, "fullPath not writable or illegal!");
				}
				return;
			}

			downloadSubtitle(subtitleUrl, subtitleFilePath, syncTime, callback);
		}
	}

	/**
	 * Same extension rule as isValidSubtitleFileName, but it reports no error itself.
	 */
	private boolean isSubtitleFile(String fileName) {
		String name = fileName.toLowerCase();
		return name.endsWith(".srt") || name.endsWith(".ass")
				|| name.endsWith(".ssa");
	}

	/**
	 * 释放字幕占用资源
	 */
	public void releaseSubtitle() {
		// Runs even when nothing was loaded; then subtitleSource is null and the local branch is
		// reported.
		reportStatistics();

		if (player != null) {
			// Clears the view so that the last line does not stay on screen.
			subtitleView.setCurrentSubtitle((SubtitleItem) null);

			player.release();
			// subtitlePath, syncOffset and seekOffset are kept so that seekTo can rebuild the
			// controller.
			player = null;
		}

		if (settings != null) {
			// Only the listeners are dropped; the settings object and its values are reused.
			settings.clearListeners();
		}
	}

	/**
	 * 设置视频是否显示字幕
	 */
	public void setIsShowSubtitle(boolean isShowSubtitle) {
		// Changes only the view's visibility; the controller keeps running.
		showSubtitle = isShowSubtitle;
		if (showSubtitle) {
			subtitleView.setVisibility(View.VISIBLE);
		} else {
			subtitleView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 当前视频是否显示字幕
	 */
	public boolean isShowSubtitle() {
		return showSubtitle;
	}

	/**
	 * 手动同步字幕
	 * 
	 * @param timeOffset
	 *            时间偏移
	 */
	public void manualSyncSubtitle(int timeOffset) {
		if (player != null) {
			syncOffset = timeOffset;

			// Zero and positive values go to speedUp, negative values go unchanged to slowDown.
			if (timeOffset >= 0) {
				player.speedUp(timeOffset);
			} else {
				player.slowDown(timeOffset);
			}
		}
	}

	/**
	 * After release, this reloads through the local startSubtitle, which also marks the source as
	 * LOCAL. seekOffset is saved across that call because loadSubtitle zeroes it. With no path
	 * ever loaded it returns silently.
	 */
	public void seekTo(int pos) {
		if (player == null) {
			if (null == subtitlePath) {
				return;
			}
			int offset = seekOffset;
			startSubtitle(subtitlePath);
			seekOffset = offset;
			if (player == null) {
				return;
			}
			if (seekOffset != 0) {
				player.setOffset(seekOffset);
			}
			manualSyncSubtitle(syncOffset);
		}
		player.seekTo(pos);
	}

	/**
	 * 获取字幕的样式设置
	 */
	public SubtitleSettings getSubtitleSettings() {
		if (null == settings) {
			settings = new SubtitleSettings(context, errorCallback);
		}
		return settings;
	}

	/**
	 * For example, "/sdcard/subs" and "a.srt" give "/sdcard/subs/a.srt". A trailing slash is added
	 * only when missing.
	 */
	private String buildDownloadPath(String downDir, String fileName) {
		if (!ensureDirectory(downDir) || !isValidSubtitleFileName(fileName)) {
			return null;
		}

		if (!downDir.endsWith("/")) {
			downDir = downDir + "/";
		}
		return downDir + fileName;
	}

	private boolean isValidSubtitleFileName(String downFileName) {
		String ext = getFileExtension(downFileName);
		if (!ext.equalsIgnoreCase("srt")
				&& !ext.equalsIgnoreCase("ass")
				&& !ext.equalsIgnoreCase("ssa")) {
			SubtitleError.notifyErrorOccurred(context, "", errorCallback,
					3002,
					"file Name must end with subtitle type, fileName: "
							+ downFileName);
			return false;
		}
		return true;
	}

	/**
	 * "a.b.srt" gives "srt"; "name." and "name" give "", which fails validation.
	 */
	private String getFileExtension(String path) {
		String ext = "";
		int pos = path.lastIndexOf('.');
		if (pos != -1 && pos != path.length() - 1) {
			ext = path.substring(pos + 1);
		}
		return ext;
	}

	/**
	 * mkdirs returns false both on failure and when the directory already exists, so an existing,
	 * writable directory is still accepted; otherwise 3013 is reported.
	 */
	private boolean ensureDirectory(String downDir) {
		File file = new File(downDir);
		if (!file.mkdirs()) {
			if (!file.isDirectory() || !file.canWrite()) {
				SubtitleError.notifyErrorOccurred(context, "", errorCallback,
						3013,
						"down dir not writable, dirPath: " + downDir);
				return false;
			}
		}
		return true;
	}

	/**
	 * The source code and value are chosen by subtitleSource (download URL for online, path for
	 * local) and sent with syncOffset; a JSONException is logged and nothing is reported.
	 */
	private void reportStatistics() {
		JSONObject addinfo = new JSONObject();

		try {
			if (subtitleSource == SubtitleSource.ONLINE) {
				addinfo.put("01", "030102");
				addinfo.put("04", downloadUrl);
			} else {
				addinfo.put("01", "030101");
				addinfo.put("04", subtitlePath);
			}
			addinfo.put("05", syncOffset);

			StatisticProcessor.report(context, addinfo);
		} catch (JSONException e) {
			Logger.e("SubtitlePlayManager", "add statistic data fail", e);
		}
	}
}
