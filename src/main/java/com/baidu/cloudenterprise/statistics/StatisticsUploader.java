/*
 * Base class for statistics uploaders that keep events in a per-account cache file and post it to
 * the statistics server. Subclasses supply encodeContent, and writeCacheFile stores its bytes
 * under the shared lock. tryUpload then checks the network (or Wi-Fi when wifiOnly is set) and
 * goes through resetUploadFlag and startUpload to uploadContent. That reads the file, tags each
 * line with account fields, RC4-encrypts and gzips the text, and posts it as multipart form data.
 * An UploadCallbackHandler, which shares the lock, applies the outcome to the cache files and
 * records it in ConfigStore2 under configKey.
 */
package com.baidu.cloudenterprise.statistics;

import android.text.TextUtils;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.SchedulerManager;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.network.ServerUrls;
import com.baidu.cloudenterprise.base.storge.config.StoragePathConfig;
import com.baidu.cloudenterprise.kernel.device.network.NetworkUtils;
import com.baidu.cloudenterprise.kernel.device.storage.DeviceStateChecker;
import com.baidu.cloudenterprise.kernel.encode.Rc4Cipher;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.RequestCommonParams;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;
import com.baidu.cloudenterprise.kernel.util.ZipUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StatisticsUploader {
	/**
	 * Static, so clearing it stops uploads for every uploader instance; startUpload checks it
	 * before each attempt.
	 */
	protected static boolean uploadEnabled = true;
	protected boolean appendMode;
	protected int attemptCount = 0;
	protected int uploadInterval = 30;
	/**
	 * Set true by the callback's onStart and false again by onSuccess or onFailure.
	 */
	protected boolean uploading = false;
	/**
	 * Guards access to the cache and copy files here and in UploadCallbackHandler.onSuccess.
	 */
	Object lock = new Object();
	private boolean busy = false;
	private boolean wifiOnly = false;
	boolean mergeOnUpload = true;
	private String name;
	String configKey;
	/**
	 * Fixed at construction as <dataDir>/shared_prefs/<stoken>_<companyId><name>, so this instance
	 * keeps that path even if the account changes later.
	 */
	String cacheFilePath;
	/**
	 * Takes the lines left over when appendFileLines runs out of memory; onSuccess renames it over
	 * the cache file so those lines are sent next time.
	 */
	String tempFilePath;
	protected SchedulerManager scheduler;

	private UploadCallback callback = new UploadCallbackHandler(this);

	/**
	 * Creates the shared_prefs directory and an empty cache file if they are missing; I/O errors
	 * are swallowed, so a file that was never created only shows up later as a null read.
	 */
	protected StatisticsUploader(String name, String configKey) {
		this.name = name;
		this.configKey = configKey;

		cacheFilePath = getPrefsDir() + "/" + getAccountKey() + name;
		tempFilePath = cacheFilePath+"_copy";

		BaseApplication app = (BaseApplication) BaseApplication.getContext();
		scheduler = app.getSchedulerManager();

		synchronized (lock) {
			File cache = new File(cacheFilePath);
			try {
				File prefsDir = new File(getPrefsDir());
				if (!prefsDir.exists()) {
					prefsDir.mkdirs();
				}

				if (!cache.exists()) {
					cache.createNewFile();
				}
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		}
	}

	public void logEvent(String str) {
		logEventWithPriority(str, 1, new String[0]);
	}

	public void logEventWithArgs(String str, String... argv) {
		logEventWithPriority(str, 1, argv);
	}

	/* writes pending data to the cache file and uploads it if the network allows */
	protected void tryUpload() {
		// Nothing is uploaded when encodeContent returns null or the write throws; a Wi-Fi-only
		// instance also skips the upload on a mobile connection.
		if (writeCacheFile(cacheFilePath)) {
			if (wifiOnly) {
				if (NetworkUtils.isWifi(BaseApplication.getContext())) {
					resetUploadFlag();
				}
			} else if (NetworkUtils.isNetworkAvailable(BaseApplication.getContext())) {
				resetUploadFlag();
			}
		}
	}

	private void uploadContent(String bodyFile, String filename) {
		// A missing cache file gives null here and ends the attempt without calling onSuccess or
		// onFailure.
		String body = readCacheFile(bodyFile);

		if (body == null) {
			return;
		} else {
			StringBuilder msg = new StringBuilder();
			msg.append("body:");
			msg.append(body);
		}

		byte[] rc4Body = null;
		try {
			// Encryption runs before compression; if RC4 throws, rc4Body stays null and
			// uploadMultipart reports failure.
			rc4Body = ZipUtil.gzipCompress(Rc4Cipher
					.encryptString(body));
		} catch (ArrayIndexOutOfBoundsException e) {
			StringBuilder msg = new StringBuilder();
			msg.append("RC4Util.ArrayIndexOutOfBoundsException:");
			msg.append(e.getMessage());
		}

		uploadMultipart(filename, rc4Body);
	}

	protected void setWifiOnly(boolean isWifiOnly) {
		this.wifiOnly = isWifiOnly;
	}

	protected void setUploadInterval(int interval) {
		this.uploadInterval = interval;
	}

	protected void setMergeOnUpload(boolean flag) {
		this.mergeOnUpload = flag;
	}

	private boolean writeCacheFile(String fileName) {
		boolean flag = false;
		// attemptCount is reset on every call, before any data is encoded.
		attemptCount = 0;

		FileOutputStream fos = null;
		try {
			/* keep code safe, use lock */
			synchronized (lock) {
				flag = false;
				byte[] data = encodeContent(fileName);
				if (data != null) {
					// appendMode decides whether the new bytes go after the existing cache
					// contents or replace them.
					fos = new FileOutputStream(fileName, appendMode);
					fos.write(data);
					flag = true;
				}
			}
		} catch (FileNotFoundException ex) {
		} catch (IOException ie) {
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}

		return flag;
	}

	private void resetUploadFlag() {
		// Clears the stored result before each attempt, so configKey stays false until onSuccess
		// sets it again.
		if (ConfigStore2.getInstance().getBoolean(configKey, false)) {
			ConfigStore2.getInstance().putBoolean(configKey, false);
			ConfigStore2.getInstance().commit();
		}
		startUpload();
	}

	private void startUpload() {
		if (!uploadEnabled) {
			return;
		}

		// Called before uploadContent, so the uploading flag is true for the whole attempt.
		callback.onStart();

		uploadContent(cacheFilePath, name);
	}

	/**
	 * Returns the file's lines with account fields added, or null when the file is missing or
	 * reading throws IOException (after onFailure).
	 */
	private String readCacheFile(String path) {
		StringBuilder bodyBuffer = new StringBuilder();

		try {
			synchronized (lock) {
				File file = new File(path);
				if (file != null && file.exists()) {
					appendFileLines(file, bodyBuffer);
					StringBuilder msg = new StringBuilder();
					msg.append("string=");
					msg.append(bodyBuffer.toString());
				} else {
					return null;
				}
			}

		} catch (IOException e) {
			callback.onFailure();
			return null;
		} catch (SecurityException sec) {
			callback.onFailure();
		}

		return bodyBuffer.toString();
	}

	/**
	 * Each line L becomes "L@#cid=<companyId>@#username=<stoken>@#bduss=<userName>\r\n". Once
	 * output is open, every later line goes to the copy file instead, separated by newLine, so the
	 * buffer holds the start of the file and the copy holds the rest.
	 */
	private void appendFileLines(File file, StringBuilder buffer)
			throws IOException {
		String line = "";

		BufferedReader read = new BufferedReader(new FileReader(file));

		int offset = 0; 
		BufferedWriter output = null;
		try {
		line = read.readLine();

		while (line != null) {
			if (output == null) {
				try {
					// Marks where this entry starts so a half-written entry can be cut out if an
					// OutOfMemoryError strikes.
					offset = buffer.length(); 
					buffer.append(line);
					buffer.append("@#");
					buffer.append("cid=" + AccountManager.getInstance().getCompanyId());
					buffer.append("@#");
					buffer.append("username=" + AccountManager.getInstance().getStoken());
					buffer.append("@#");
					buffer.append("bduss=" + AccountManager.getInstance().getUserName());

					buffer.append("\r\n");
				} catch (OutOfMemoryError e) {
					/*
					 * if the buffer grows too large, drop the partial entry and
					 * write this line and all remaining lines to the copy file.
					 */
					int end = buffer.length();
					// Example: offset 5000 and length 5030 at the error remove chars 5000 to 5030,
					// so the line goes whole into the copy file and is not split.
					if (end > offset) {
						buffer.delete(offset, end);
					}
					File copy = new File(tempFilePath);
					if (copy.exists()) {
						copy.delete();
					}
					output = new BufferedWriter(new FileWriter(copy));

					output.write(line);
				}
			} else {
				output.newLine();
				output.write(line);
			}

			line = read.readLine();
		}
		
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} finally {
				read.close();
			}
		}
	}

	/**
	 * Posts one part named userfile, using the uploader's name as the filename, framed as --*****,
	 * part headers, a blank line, the payload, then CRLF--*****--CRLF. It returns false with
	 * onFailure on a null payload, a non-200 status, or URL, I/O or security errors. After any 200
	 * it returns true, and the callback reflects the errno.
	 */
	private boolean uploadMultipart(String filePath, byte[] rc4Body) {
		java.net.URL url = null;
		HttpURLConnection HttpConn = null;
		OutputStream out = null;
		if (rc4Body == null){
			callback.onFailure();
			return false;
		}
		try {
			String urlstr = ServerUrls.getStatisticsUrl();
			url = new URL(urlstr);
			HttpConn = (HttpURLConnection) url.openConnection();

			HttpConn.setDoInput(true);
			HttpConn.setDoOutput(true);
			HttpConn.setUseCaches(false);

			// Milliseconds: 30 s to connect and 60 s to read.
			HttpConn.setConnectTimeout(30000);
			HttpConn.setReadTimeout(60000);

			HttpConn.setRequestMethod("POST");
			HttpConn.setRequestProperty("User-Agent",
					RequestCommonParams.getUserAgentParam());
			HttpConn.setRequestProperty("Content-Encoding",
					"gzip");
			String boundary = "*****";
			HttpConn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);

			HttpConn.setAllowUserInteraction(false);

			StringBuilder sb = new StringBuilder();
			sb.append("--");
			sb.append(boundary);
			sb.append("\r\n");
			sb.append("Content-Disposition: form-data; name=\"userfile\"; filename=");
			sb.append("\"");
			sb.append(filePath);
			sb.append("\"");
			sb.append("\r\n");
			sb.append("Content-Type: application/octet-stream");
			sb.append("\r\n\r\n");

			byte[] header = sb.toString().getBytes();

			sb = new StringBuilder();
			sb.append("\r\n");
			sb.append("--");
			sb.append(boundary);
			sb.append("--");
			sb.append("\r\n");

			byte[] foot = sb.toString().getBytes();

			out = HttpConn.getOutputStream();

			if (out == null) {
				return false;
			}

			out.write(header);
			out.write(rc4Body);
			out.write(foot);

			out.close();

			int responseStatus = HttpConn.getResponseCode();
			if (HttpURLConnection.HTTP_OK == responseStatus) {
				HttpResponseReader reader = new HttpResponseReader(HttpConn);
				String response = reader.readBody();
				StringBuilder msg = new StringBuilder();
				msg.append("response=");
				msg.append(response);
				int errno = -1;
				// a 200 response counts as delivered, whatever errno the server returns
				try {
					JSONObject jsonRsp = null;
					if (!TextUtils.isEmpty(response)) {
						jsonRsp = new JSONObject(response);
						if (jsonRsp != null && jsonRsp.has("errno")) {
							errno = jsonRsp.getInt("errno");
						}
					}
					// Only a JSON body whose errno is 0 counts as success; an empty body or a
					// missing errno leaves errno at -1, which is reported as failure like any
					// other nonzero value.
					if (errno == 0) {
						callback.onSuccess();
					} else {
						callback.onFailure();
					}
				} catch (JSONException e) {
					callback.onFailure();
				}
			} else {
				StringBuilder msg = new StringBuilder();

				msg.append("统计上传失败 ");
				msg.append("HttpStatusCode:[");
				msg.append(responseStatus);
				msg.append("]");
				msg.append(HttpConn.getResponseMessage());

				callback.onFailure();
				return false;
			}
		} catch (MalformedURLException e) {
			callback.onFailure();
			return false;
		} catch (IOException e) {
			callback.onFailure();
			return false;
		} catch (SecurityException e) {
			callback.onFailure();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					callback.onFailure();
				}
			}

			if (HttpConn != null) {
				HttpConn.disconnect();
			}
		}
		return true;
	}

	/**
	 * Copies tmpFilePath's bytes onto the end of <default_directory>/<stoken>_<companyId><name>,
	 * creating the directory and file if needed. It is skipped when the SD card check fails, and
	 * I/O errors are swallowed.
	 */
	final void appendToCache(String tmpFilePath) {
		FileInputStream fis = null;
		FileOutputStream fos = null;

		if (DeviceStateChecker.isSdCardAvailable()) {
			// Falls back to StoragePathConfig.rootDirectory when no default_directory is stored.
			String directory =
					ConfigStore2.getInstance().getString("default_directory",
							StoragePathConfig.rootDirectory);
			String targetFile =
					directory + FileUtils.PATH_SEPARATOR + this.getAccountKey() + this.name;

			File cache = new File(targetFile);
			if (!cache.exists()) {
				try {
					File prefsDir = new File(directory);
					if (!prefsDir.exists()) {
						prefsDir.mkdirs();
					}

					if (!cache.exists()) {
						cache.createNewFile();
					}

				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}
			}

			try {

				fis = new FileInputStream(tmpFilePath);
				fos = new FileOutputStream(targetFile, true);

				// Reads up to 1024 bytes at a time and writes only the c bytes actually read.
				byte bytes[] = new byte[1024];
				int c;
				while ((c = fis.read(bytes)) != -1) {
					for (int i = 0; i < c; i++) {
						fos.write((int) bytes[i]);
					}
				}
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
					}
				}

				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	/**
	 * Example: stoken "ab" and company id 7 give "ab_7", which is then prefixed to the uploader
	 * name in file paths.
	 */
	private String getAccountKey() {
		StringBuilder sb = new StringBuilder();
		sb.append(AccountManager.getInstance().getStoken());
		sb.append("_");
		sb.append(AccountManager.getInstance().getCompanyId());
		return sb.toString();
	}

	/**
	 * <app data dir>/shared_prefs, the directory Android uses for SharedPreferences files.
	 */
	private String getPrefsDir() {
		return FileUtils
				.joinPath(BaseApplication.getContext()
						.getApplicationInfo().dataDir,
						"shared_prefs");
	}

	public abstract void flush();

	public abstract void logEventWithPriority(String key, int priority,
			String... argv);

	public abstract void logEventWithParam(String key, String value);

	/**
	 * Called under the lock; returns the bytes writeCacheFile stores for the given cache file, or
	 * null to skip both writing and uploading.
	 */
	protected abstract byte[] encodeContent(String fileName);

	/** Queues one finished record (a line ending in CRLF) for the next upload. */
	public abstract void upload(String data);

}
