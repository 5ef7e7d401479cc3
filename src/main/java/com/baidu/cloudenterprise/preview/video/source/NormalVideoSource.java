/*
 * A video source for a cloud file, built from a FileWrapper or from a parcel holding one, whose
 * values are copied into the source's own fields. A local path is returned at once as the play
 * path; otherwise async tasks look it up. The source can also read a stored smooth play path under
 * the resolved local directory, build a screen-sized stream URL, or fetch online info through
 * FileTaskDispatcher. The online result is kept in cloudFile, which then drives getPlayQuality,
 * getMd5 and resolveFsId. Results reach callers through IVideoAsynTaskFinishCallbacker callbacks.
 */
package com.baidu.cloudenterprise.preview.video.source;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.network.StreamingUrlBuilder;
import com.baidu.cloudenterprise.base.storge.config.ServerFeatureConfig;
import com.baidu.cloudenterprise.base.storge.config.StoragePathConfig;
import com.baidu.cloudenterprise.base.utils.VideoStorageChecker;
import com.baidu.cloudenterprise.cloudfile.api.FileTaskDispatcher;
import com.baidu.cloudenterprise.cloudfile.api.model.CloudFile;
import com.baidu.cloudenterprise.cloudfile.api.model.FilePathInfo;
import com.baidu.cloudenterprise.cloudfile.model.FileWrapper;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileContract;
import com.baidu.cloudenterprise.cloudfile.storage.db.FileUris;
import com.baidu.cloudenterprise.kernel.device.display.DisplayUtil;
import com.baidu.cloudenterprise.kernel.device.network.NetworkUtils;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.kernel.storage.db.cursor.ObjectCursor;
import com.baidu.cloudenterprise.preview.video.VideoPlayerConstants.VideoInfoError;
import com.baidu.cloudenterprise.preview.video.VideoPlayerConstants.VideoPlayQuality;
import com.baidu.cloudenterprise.preview.video.controller.IVideoAsynTaskFinishCallbacker;
import com.baidu.cloudenterprise.preview.video.controller.VideoAsynTaskResultReceiver;
import com.baidu.cloudenterprise.preview.video.statistics.VideoPlaybackStats;
import com.baidu.cloudenterprise.preview.video.util.VideoPluginChecker;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.transfer.transmitter.config.PlayPathStore;
import com.baidu.cloudenterprise.transfer.util.FileNameUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NormalVideoSource implements IVideoOperation,IVideoSource {
	/** Creator for Parcelable */ 
	public final static Parcelable.Creator<NormalVideoSource> CREATOR = new NormalVideoSourceCreator();
	
	protected String serverPath = null;
	protected long fileSize = 0;
	protected String fileExtension = null;
	protected long fsId = 0;
	protected long parentId = 0;
	protected String localPath = null;
	protected FileWrapper fileWrapper = null;
	protected CloudFile cloudFile = null;// 在线信息查询返回的文件信息
	/**
	 * Created on the first loadOnlineInfo call and reused afterwards, so it keeps the callbacker
	 * from that first call; a later callbacker is used only for the no-server-path error.
	 */
	private VideoAsynTaskResultReceiver resultReceiver = null;
	
	public NormalVideoSource() {
	}
	
	/**
	 * Reads the FileWrapper written by writeToParcel and rebuilds the other fields from it, so
	 * only the wrapper travels through the parcel.
	 */
	public NormalVideoSource(Parcel in) {
		fileWrapper = in.readParcelable(FileWrapper.class.getClassLoader());
		copyFileWrapperFields();
	}
	
	public NormalVideoSource(FileWrapper item) {
		fileWrapper = item;
		copyFileWrapperFields();
	}
	
	/**
	 * Does nothing for a null wrapper and leaves the field defaults of null strings and zero ids;
	 * serverPath comes from getMd5, fileExtension from getFileName and parentId from
	 * getCreateTime.
	 */
	private void copyFileWrapperFields() {
		if (fileWrapper != null) {
			serverPath = fileWrapper.getMd5();
			fileSize = fileWrapper.getSize();
			fileExtension = fileWrapper.getFileName();
			fsId = fileWrapper.getId();
			parentId = fileWrapper.getCreateTime();
		}
	}
	
	/**
	 * Original quality depends on VideoPluginChecker accepting the given path; smooth depends only
	 * on a stored local smooth play path, not on playablePath; any other quality is unsupported.
	 */
	@Override
	public boolean isQualitySupported(String playablePath, VideoPlayQuality quality) {
		boolean surpported = false;
		switch(quality) {
		case ORIGINAL:
			surpported = VideoPluginChecker.isValidFile(playablePath);
			break;
		case SMOOTH:
			surpported = getLocalPlayPath() != null;
			break;
			default:
				break;
		}

		return surpported;
	}
	
	/**
	 * Without online info the quality is original. playModle 0 forces smooth and 1 forces
	 * original. Any other value checks size and duration with a threshold of 800, or the server
	 * tfValue when it is positive (tfValue 0 keeps 800, tfValue 1200 uses 1200). Smooth is chosen
	 * when isTFCardInsufficient returns true; otherwise original is chosen and "video_not_tf" is
	 * recorded.
	 */
	@Override
	public VideoPlayQuality getPlayQuality() {
	    VideoPlayQuality quality;
        if (null == cloudFile) {
            quality = VideoPlayQuality.ORIGINAL;
        } else if (0 == cloudFile.playModle) {
            quality = VideoPlayQuality.SMOOTH;
        } else if (1 == cloudFile.playModle) {
            quality = VideoPlayQuality.ORIGINAL;
        } else {
            int tfValue = 800;
            int tValue = ServerFeatureConfig.getInstance().tfValue;
            if (tValue > 0) {
                tfValue = tValue;
            }

            if (VideoStorageChecker.isTFCardInsufficient(cloudFile.size,
                    cloudFile.duration, tfValue)) {
                quality = VideoPlayQuality.SMOOTH;
            } else {
                quality = VideoPlayQuality.ORIGINAL;
                StatisticsReporter.getInstance().recordWithIgnoreFlag(
                        "video_not_tf", true);
            }
        }
	    return quality;
	}
	
	/**
	 * A non-empty localPath is reported at once through onUrlFinish; otherwise a LocalPathLoadTask
	 * runs only when serverPath is set, and with neither path the callbacker is never called.
	 */
	@Override
	public void loadPlayPath(Context context, IVideoAsynTaskFinishCallbacker callbacker) {
		if (!TextUtils.isEmpty(localPath)) {
			if (callbacker != null) {
				callbacker.onUrlFinish(localPath);
			}
		} else if (!TextUtils.isEmpty(serverPath)) {
			new LocalPathLoadTask(this, context,callbacker).execute();
		}
	}
	
	/**
	 * Looks for a stored "smooth_video_playpath" first in the directory resolved from the storage
	 * root plus serverPath, then in localPath, each only when it is an existing directory. An
	 * empty stored value counts as absent, and null is returned when neither directory yields a
	 * path.
	 */
	@Override
	public String getLocalPlayPath() {
		String playPath = null;
		if (!TextUtils.isEmpty(serverPath)) {
			String path = FileNameUtil.resolveLocalPath(StoragePathConfig.rootDirectory + serverPath);
	    	if (!TextUtils.isEmpty(path) && new File(path).isDirectory()) {
	        	PlayPathStore store = new PlayPathStore(path+"");
	        	playPath = store.getString("smooth_video_playpath", "");
	        	if(!TextUtils.isEmpty(playPath)) {
	        		return playPath;
	        	}
	    	}
		}
    	
	    if (!TextUtils.isEmpty(localPath)) {
	        String path = localPath;
	    	if (!TextUtils.isEmpty(path) && new File(path).isDirectory()) {
	        	PlayPathStore store = new PlayPathStore(path+"");
	        	playPath = store.getString("smooth_video_playpath", "");
	        	if(!TextUtils.isEmpty(playPath)) {
	        		return playPath;
	        	}
	    	}
	    }
    	
		return null;
	}
	
	/**
	 * Returns null without a serverPath; otherwise it passes the shorter screen side, e.g. 1080
	 * for a 1080x1920 screen, so the URL does not depend on orientation.
	 */
	@Override
	public String getStreamUrl() {
		String url = null;
		if (serverPath != null) {
			int width = DisplayUtil.getScreenWidth();
			int height = DisplayUtil.getScreenHeight();
			url = StreamingUrlBuilder.buildVideoStreamUrl(AccountManager.getInstance().getUserName(), (width <= height) ? width : height, serverPath, fileSize);
		}
		
		return url;
	}
	
	@Override
	public void loadOnlineInfo(final Context context, final IVideoAsynTaskFinishCallbacker callbacker) {
		if (resultReceiver == null) {
			// The receiver's Handler binds to the calling thread's Looper, so the first call must
			// come from a thread that has one.
			resultReceiver = new VideoAsynTaskResultReceiver(new Handler(), callbacker) {
	        	@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
	            	// Code 1 carries the file list under the RESULT key, and only the first entry
	            	// is used before its dlink is reported. Code 2 is reported as no network when
	            	// the device is offline and as a server error otherwise.
	            	switch (resultCode) {
	                case 1:
	                	List<CloudFile> items = resultData.getParcelableArrayList("com.baidu.cloudenterprise.RESULT");
	                	if (items == null || items.size() == 0) {
	                		if (getFinishCallbacker() != null) {
	                			getFinishCallbacker().onError(VideoInfoError.GET_ONLINE_PLAY_INFO_ERROR, "null result");
	                		}
	                		break;
	                	}
	                	
	                	// cloudFile is assigned even when the entry is null, which clears any
	                	// earlier online info.
	                	cloudFile = items.get(0);
	                	if (cloudFile == null) {
	                		if (getFinishCallbacker() != null) {
	                			getFinishCallbacker().onError(VideoInfoError.GET_ONLINE_PLAY_INFO_ERROR, "null VideoDurationMetas");
	                		}
	                		break;
	                	}
	                	
	                	if(getFinishCallbacker() != null) {
	                		getFinishCallbacker().onOnlineInfoFinish(cloudFile.dlink);
	                	}
	                    break;
	                case 2:
	                	if (getFinishCallbacker() != null) {
	                		if (!NetworkUtils.isNetworkAvailable(context)) {
	                			getFinishCallbacker().onError(VideoInfoError.NO_NETWORK, "network err");
	                		} else {
	                			getFinishCallbacker().onError(VideoInfoError.GET_ONLINE_PLAY_INFO_ERROR, "server err");
	                		}
	                	}
	                    break;
	                default:
	                    break;
	            	}
	        	}
	        };
		}
		
        // Queues a request for just this one file; the reply arrives through resultReceiver.
        if (!TextUtils.isEmpty(serverPath)) {
    		ArrayList<FilePathInfo> files = new ArrayList<FilePathInfo>(1);
    		files.add(new FilePathInfo(serverPath,fileSize));
            FileTaskDispatcher.enqueueFileOperationExt(
                    new ApiParams(BaseApplication.getInstance(),resultReceiver),
                    files, null, 0, 0, 0, 1, 1);
        } else {
        	if (callbacker != null) {
        		// 在线播放但是服务器路径为空，无法获取播放地址，直接回调错误！
        		callbacker.onError(VideoInfoError.NO_SERVER_PATH, "online play but no server path");
        	}
        }
	}
	
	/**
	 * Uses the field when it is set. Otherwise, for an existing local file, it takes the extension
	 * from the path, strips a leading dot (".mp4" becomes "mp4") and caches it. A FileNameLoadTask
	 * fetches the extension when none is found.
	 */
	@Override
	public void loadFileExtension(Context context, final IVideoAsynTaskFinishCallbacker callbacker) {
		if (!TextUtils.isEmpty(fileExtension)) {
			if (callbacker != null) {
				callbacker.onTitleFinish(fileExtension);
			}
		} else if (!TextUtils.isEmpty(localPath) && (new File(localPath)).exists()) {
			 String localExt =  FileUtils.getExtension(localPath);
			 if (!TextUtils.isEmpty(localExt)) {
				 fileExtension = localExt.startsWith(".") ? localExt.substring(1) : localExt;
				 if (callbacker != null) {
					 callbacker.onTitleFinish(fileExtension);
				 }
			 } else if (TextUtils.isEmpty(fileExtension)) {
				 loadFileMeta(context, callbacker);
			 }
		} else if(TextUtils.isEmpty(fileExtension)) {
			loadFileMeta(context, callbacker);
		}
	}
	
	private void loadFileMeta(Context context, IVideoAsynTaskFinishCallbacker callbacker) {
		new FileNameLoadTask(this, context, callbacker).execute();
	}
	
	/**
	 * Returns the cached wrapper if there is one. Otherwise it queries the content provider by
	 * serverPath and the current account and keeps the first row, caching it for later calls. A
	 * query exception, an empty cursor or a missing serverPath leaves the result null, and a
	 * non-null cursor is closed in finally.
	 */
	final FileWrapper loadFileWrapper(Context context) {
    	if (fileWrapper != null) {
    		return fileWrapper;
    	}
    	
	    if (!TextUtils.isEmpty(serverPath)) {
	    	Cursor cursor = null;
	        try {
	        	cursor = context.getContentResolver().query(FileUris.buildServerPathUri(serverPath, AccountManager.getInstance().getUserName()), CloudFileContract.Query.PROJECTION, null, null, null);
				fileWrapper = null;
				if (cursor != null) {
					ObjectCursor<FileWrapper> oc = new ObjectCursor<FileWrapper>(cursor, FileWrapper.EMPTY);
					if (!oc.moveToNext()) {
						fileWrapper = null;
					} else {
						fileWrapper = oc.createObject();
					}
				}
	        } catch (Exception e) {
	        	// 查询失败时保持为空
			} finally {
				if (cursor != null) {
					cursor.close();
				}
	        }
	    }
	    
		return fileWrapper;
	}
	
	/**
	 * The serverPath parameter shadows the field, so the passed values, not the source's own, go
	 * to PlayRecordLoadTask.
	 */
	@Override
	public void loadCachedPlay(Context context, String serverPath,
			String fileName, IVideoAsynTaskFinishCallbacker callbacker) {
		new PlayRecordLoadTask(this, context, serverPath, fileName, callbacker).execute();
	}

	/**
	 * Prefers the md5 from online info; otherwise it loads the wrapper, which may run a content
	 * provider query on this thread, and returns its getUrl value, or null when that is empty or
	 * missing.
	 */
	@Override
	public String getMd5(Context context) {
		if (cloudFile != null && !TextUtils.isEmpty(cloudFile.md5)) {
			return cloudFile.md5;
		}
		
		if (fileWrapper == null) {
			loadFileWrapper(context);
		}
		
		return (fileWrapper != null && !TextUtils.isEmpty(fileWrapper.getUrl())) ? fileWrapper.getUrl() : null;
	}
	
	/**
	 * 解析视频对应的fsid
	 */
	public long resolveFsId() {
		// Fills fsId lazily: when it is 0, the wrapper's id is tried first and then the online
		// file's id, but the cloudFile fallback is reached only when a wrapper exists.
		if (fsId == 0 && fileWrapper != null) {
			fsId = fileWrapper.getId();
			if (fsId == 0 && cloudFile != null) {
				fsId = cloudFile.id;
			}
		}
		
		return fsId;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Only the wrapper is written; the copied fields are rebuilt on read, while cloudFile,
	 * localPath and the receiver are not carried across.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(fileWrapper, flags);
	}

	@Override
	public VideoOperationType[] getOperationTypes() {
		return new VideoOperationType[] {VideoOperationType.SHARE, VideoOperationType.DOWNLOAD};
	}

	@Override
	public boolean isOnlineSource() {
		return true;
	}
	
	@Override
	public long getFsId() {
		return fsId;
	}
	
	@Override
	public String toString() {
		return "[NormalVideoSource] mFsId:" + fsId + ",mServerPath :" + serverPath;
	}

	/**
	 * Needs a non-null fileWrapper; it combines the wrapper's display name, url and size with this
	 * source's parentId, serverPath and fsId.
	 */
	@Override
	public FileWrapper toFileWrapper() {
		return new FileWrapper(fileWrapper.getDisplayName(), 0, parentId, serverPath, fileWrapper.getUrl(), fsId, fileWrapper.getSize());
	}
	
	/**
	 * Resolves the fsId first, so the stats carry the lazily filled id as a string, e.g. "0" when
	 * no id is known.
	 */
	@Override
	public VideoPlaybackStats getStatisticsInfo() {
		VideoPlaybackStats stats = new VideoPlaybackStats();
		stats.fsId = String.valueOf(resolveFsId());
		return stats;
	}
}
