/*
 * Keeps one shared controller that runs its own looper thread and performs DLNA work on it:
 * starting and stopping a media server, setting the current media item, stopping playback and
 * publishing a local file. Each piece of work arrives as a Message for the handler created on that
 * thread, and each result goes to the listener as a success flag, a code (0 on success) and a
 * message. The handler field stays null until the background thread has run, and the listener must
 * be set before any message is handled.
 */
package com.baidu.cyberplayer.dlna;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.cyberplayer.utils.FifthServicePlugin;
import com.baidu.cyberplayer.utils.SecondServicePlugin;
import com.baidu.cyberplayer.utils.ThirdServicePlugin;
import com.baidu.cyberplayer.utils.FirstServicePlugin;
import com.baidu.cyberplayer.utils.FourthServicePlugin;
import com.baidu.cyberplayer.utils.MediaServer;
import com.baidu.cyberplayer.utils.MediaItem;

import java.io.File;

/**
 * Dlna Controller
 * 
 */
public class DlnaController implements DLNAServer {

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static DlnaController instance = null;

	Handler handler = null;

	MediaServer service;
	DLNAServerListener listener;
	MediaItem mediaItem;

	/**
	 * Message codes matched in handleMessage; a code with no case there is ignored.
	 */
	final int MSG_START_SERVICE = 101;
	final int MSG_STOP_SERVICE = 103;
	final int MSG_STOP_PLAY = 105;
	final int MSG_SET_MEDIA = 107;
	final int MSG_PARSE_FILE = 109;
	final int MSG_RESERVED = 110;

	public static DlnaController getInstance() {
		if (null == instance) {
			instance = new DlnaController();
		}
		return instance;
	}

	/**
	 * Starts the looper thread, then builds the server and registers the five plugins in a fixed
	 * order.
	 */
	private DlnaController() {
		LooperThread thread = new LooperThread(this);
		thread.start();

		service = new MediaServer();

		service.getPlugins().add(new FirstServicePlugin());
		service.getPlugins().add(new SecondServicePlugin());
		service.getPlugins().add(new ThirdServicePlugin());
		service.getPlugins().add(new FourthServicePlugin());
		service.getPlugins().add(new FifthServicePlugin());
	}

	class LooperThread extends Thread {

		final DlnaController owner;

		LooperThread(DlnaController owner) {
			this.owner = owner;
		}

		@Override
		public void run() {
			Looper.prepare();
			// Built after Looper.prepare so the no-argument Handler binds to this thread's looper;
			// without it the constructor throws.
			owner.handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case MSG_START_SERVICE:
						if (owner.service.start()) {
							owner.listener.onStartService(true, 0, "");
						} else {
							owner.listener.onStartService(false, 1, "start service fail");
						}
						break;
					case MSG_STOP_SERVICE:
						if (owner.service.stop()) {
							owner.listener.onStopService(true, 0, "");
						} else {
							owner.listener.onStopService(false, 1, "stop service fail");
						}
						break;
					case MSG_SET_MEDIA:
						// The sender must put both values in the message Bundle under the keys
						// "path" and "tagName".
						String path = msg.getData().getString("path");
						String tagName = msg.getData().getString("tagName");

						owner.mediaItem = new MediaItem(tagName, path);
						owner.service.setMedia(owner.mediaItem);
						owner.listener.onSetMedia(true, 0, "");
						break;
					case MSG_STOP_PLAY:
						if (owner.mediaItem != null) {
							owner.mediaItem.stop();
						}
						owner.listener.onStopPlay(true, 0, "");
						break;
					case MSG_PARSE_FILE:
						// msg.obj must be non-null, because its toString() is used as the file
						// path.
						File file = new File(msg.obj.toString());
						if (null == file || !file.isFile()) {
							owner.listener.onPublishFile(false, "", -1, "file not exists");
							break;
						}

						// The returned URL goes to the listener with code 0; a non-file path
						// instead reports code -1.
						String url = owner.service.publishFile(file);
						owner.listener.onPublishFile(true, url, 0, "");
						break;
					}
				}
			};
			// Blocks here, dispatching messages to the handler for the life of the thread.
			Looper.loop();
		}
	}
}
