/*
 * Wraps four static native calls for starting and stopping stream playback and reading the native
 * port and mode; start and stop discard the native int results.
 */
package com.baidu.cyberplayer.media.ffmpeg;

public class FFMpegPlayer {

	public static void start(String inputUrl, int mode, String videoMetaData,
			int type) {
		kernel_start(inputUrl, mode, videoMetaData, type);
	}

	public static int getPort() {
		return kernel_getPort();
	}

	public static int getMode() {
		return kernel_getMode();
	}

	public static void stop(String url) {
		kernel_stopPlay(url);
	}

	/**
	 * The native library that defines these must already be loaded, or each call throws
	 * UnsatisfiedLinkError.
	 */
	public static native int kernel_start(String inputUrl, int mode,
			String videoMetaData, int type);

	public static native int kernel_stopPlay(String inputUrl);

	public static native int kernel_getPort();

	public static native int kernel_getMode();
}
