package com.baidu.cyberplayer.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.baidu.cyberplayer.utils.AuthHelper;
import com.baidu.cyberplayer.utils.Logger;
import com.baidu.cyberplayer.utils.MediaIdUtils;
import com.baidu.cyberplayer.utils.MediaIdUtils.CpuInfo;
import com.baidu.cyberplayer.utils.UsageReporter;
import com.baidu.cyberplayer.utils.VersionManager;

import java.net.URLEncoder;

/**
 * Plays media from a file path or URL, either with the native core or with the system MediaPlayer.
 */

public class CyberPlayer implements
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback,
        BackupFileListener,
        BufferingUpdateListener,
        CompletionListener,
        CompletionWithParamListener,
        CropPreviewListener,
        ErrorListener,
        FirstFrameListener,
        KeyframeListener,
        InfoListener,
        PreloadListener,
        LogReportListener,
        NetworkSpeedListener,
        P2pUsedListener,
        PlayingBufferCacheListener,
        StatusChangedListener,
        PreparedListener,
        StutterLogListener,
        SeekCompleteListener,
        VideoSizeChangedListener,
        VideoTransStateListener {
    /**
     * Also used as the log tag by EventHandler, which writes through this player's fields.
     */
    String logTag = "CyberPlayer";
    // Native playback core.
    CyberPlayerCore core = null;
    /**
     * Used only when decodeMode is DECODE_HW. Every other mode plays through the core, but both
     * objects are created in the constructor.
     */
    MediaPlayer mediaPlayer = null;
    private Context context = null; // Record application context.
    // Software decoding or hardware decoding playback.
    int decodeMode = DECODE_SW;
    /**
     * setDataSource ignores null, so a value once set is only replaced, never cleared.
     * EventHandler may overwrite it with a transcoding URL, so after prepare it can differ from
     * what the caller passed in.
     */
    String dataSource = null;
    // Set whether to use cloud transcoding, default is not to use
    boolean autoVideoCloudTranscoding = false;
    // Default cloud transcoding level
    private int videoCloudTransLevel = 1073;

    /**
     * Pixel size of the default display, read once in the constructor and never refreshed (for
     * example after rotation). Used only to compute deviceAbility.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    private CpuInfo cpuInfo = null;
    // Device capabilities
    private double deviceAbility = 0;

    // Player states.
    enum PlayerState {
        /**
         * Normal flow is IDLE, then SNIFFERMETADATA (first prepare message), then PREPARING
         * (second prepare message), then PLAYING (on the prepared callback). Errors, completion,
         * reset and release go back to IDLE, and stop() during SNIFFERMETADATA does too.
         */
        PLAYER_IDLE, PLAYER_SNIFFERMETADATA, PLAYER_PREPARING, PLAYER_PLAYING
    }

    // Metadata of the current data source.
    CBMetaData metaData = null;
    // Current player state.
    volatile PlayerState playerState = PlayerState.PLAYER_IDLE;

    // Software decoding.
    public static final int DECODE_SW = 1;

    // Hardware decoding with the system MediaPlayer.
    public static final int DECODE_HW = 0;

    public static final int DECODE_MHW = 2;

    public static final int DECODE_MHW_AUTO = 3;

    /**
     * Scales the video to fit the display area while keeping its aspect ratio.
     */
    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT = 1;

    /**
     * Scales the video to fill the display area, cropping what does not fit.
     */
    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING = 2;
    /**
     * Stored even while idle. EventHandler applies it during prepare, and setVideoScalingMode
     * pushes it live once the player is past SNIFFERMETADATA.
     */
    int videoScalingMode = VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING;

    /**
     * Static, so shared by every instance. Empty until setBAEKey is called. EventHandler reads
     * both keys when it signs a transcoding URL.
     */
    static String baeAccessKey = "";
    static String baeSecretKey = "";

    /**
     * Sets the output log level.
     *
     * @param logLevel Log level.
     */
    public static void setLogLevel(int logLevel) {
        // Sets the Java-side logger and the core's native level together, so both layers filter
        // the same way.
        Logger.setLevel(logLevel);
        CyberPlayerCore.setLogLevel(logLevel);
    }

    /**
     * Sets the native data cache size.
     *
     * @param bufferSize cache size
     */
    public static void setNativeBufferSize(long bufferSize) {
        CyberPlayerCore.setBufferSize(bufferSize);
    }

    public static void setUserAgent(String ua) {
        CyberPlayerCore.setUserAgent(ua);
    }

    public static void setParametKey(String key, String sValue) {
        CyberPlayerCore.setReferer(key, sValue);
    }

    public static void setCustomHttpHeader(String header) {
        CyberPlayerCore.setHttpHeader(header);
    }

    public static void setP2pCachePath(String strPath) {
        CyberPlayerCore.setP2pCacheDir(strPath);
    }

    public static void setEnableP2p(boolean isEnableP2p) {
        CyberPlayerCore.setUseP2p(isEnableP2p);
    }

    /**
     * Enables Dolby audio.
     *
     * @param isEnableDolby true to enable
     */
    public static void setEnableDolby(boolean isEnableDolby) {
        CyberPlayerCore.setAudioPassthrough(isEnableDolby);
    }

    public static void setPauseCache(Boolean isPauseCache) {
        CyberPlayerCore.setAutoResume(isPauseCache);
    }

    public static void setUserLevel(int uin, boolean hasCookie, int isVip, int sceneType, int signRet) {
        CyberPlayerCore.setBufferConfig(uin, hasCookie, isVip, sceneType, signRet);
    }

    public static void setP2pParamSmooth(
            String minVop, String maxVop,
            int segSize, String segLen, String segTime,
            String segTimeShort, String max01, String min02) {
        CyberPlayerCore.setP2pVerifyParams(minVop, maxVop, segSize,
                segLen, segTime, segTimeShort, max01, min02);
    }

    public static void setP2pParamOrigin(
            String minVop, int segSize, String segLen,
            String segTime, String segTimeShort, String max01, String min02) {
        CyberPlayerCore.setP2pServerParams(minVop, segSize, segLen, segTime, segTimeShort, max01, min02);
    }

    public static void setCurrentQuality(int quality) {
        CyberPlayerCore.setCurrentQuality(quality);
    }

    public static void setPreloadToken(String token) {
        CyberPlayerCore.setPlaybackInfo(token);
    }

    public static void setPreloadInfo(String url, int preLoadSize, int segIndex) {
        CyberPlayerCore.setCacheServer(url, preLoadSize, segIndex);
    }

    public static void setEnableHLSLocalCache(boolean isEnableHLSLocalCache) {
        CyberPlayerCore.setUseDiskCache(isEnableHLSLocalCache);
    }

    public static void setEnableLongConnection(boolean isEnableLongConnection) {
        CyberPlayerCore.setEnableLongConnection(isEnableLongConnection);
    }

    public static void setRetainLastFrame(boolean isRetainLastFrame) {
        CyberPlayerCore.setKeepSurface(isRetainLastFrame);
    }

    /**
     * Sets the keys used for authentication and for signing cloud transcoding requests.
     *
     * @param ak Access Key
     * @param sk Secret Key belonging to the access key
     */
    public static void setBAEKey(String ak, String sk) {
        // Only the access key reaches the core, through setAuthKeys in the constructor. Call this
        // before creating a player, or that player's core keeps the earlier key.
        baeAccessKey = ak;
        baeSecretKey = sk;
        UsageReporter.setBaeAccessKey(baeAccessKey);
        AuthHelper.setKeys(baeAccessKey, baeSecretKey);
    }

    public static void setExtSubtitleFile(String path) {
        CyberPlayerCore.setExtSubtitlePath(path);
    }

    public static void setSavePath(String path, int maxSize) {
        CyberPlayerCore.setFileSavePath(path, maxSize);
    }

    public static void setNativeLlibsDirectory(String path) {
        CyberPlayerCore.setNativeLibDir(path);
    }

    public static void setNativeFilesDirectory(String path) {
        CyberPlayerCore.setLibDirAlt(path);
    }

    public static void setNativeLibsFileName(String first, String second) {
        CyberPlayerCore.setPreloadLibs(first, second);
    }

    public void setVideoScalingMode(int scalingMode) {
        // Any value other than the two supported modes falls back to cropping rather than being
        // rejected.
        if (scalingMode == VIDEO_SCALING_MODE_SCALE_TO_FIT ||
                scalingMode == VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING) {
            videoScalingMode = scalingMode;
        } else {
            videoScalingMode = VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING;
        }

        // Before PREPARING, the backend has not been configured yet, so the value is only stored.
        // EventHandler applies it later.
        if (playerState != PlayerState.PLAYER_IDLE && playerState != PlayerState.PLAYER_SNIFFERMETADATA) {
            if (decodeMode == DECODE_HW) {
                // MediaPlayer.setVideoScalingMode needs API 16 (Jelly Bean). On older releases the
                // MediaPlayer path ignores the mode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mediaPlayer.setVideoScalingMode(videoScalingMode);
                }
            } else {
                core.setScaleMode(videoScalingMode);
            }
        }
    }

    public void setAutoVideoCloudTranscoding(boolean autoVideoCloudTranscoding) {
        this.autoVideoCloudTranscoding = autoVideoCloudTranscoding;
    }

    public void setVideoCloudTransLevel(int videoCloudTransLevel) {
        this.videoCloudTransLevel = videoCloudTransLevel;
    }

    /**
     * Routing follows the current decodeMode, so call this after setDecodeMode. The MediaPlayer
     * receives the surface's holder, while the core receives the surface itself.
     */
    public void setDisplay(CyberPlayerSurface surface) {
        if (decodeMode == DECODE_HW) {
            if (mediaPlayer != null) {
                if (surface == null) {
                    mediaPlayer.setDisplay(null);
                } else {
                    // Detach the previous display before attaching the new one.
                    mediaPlayer.setDisplay(null);
                    mediaPlayer.setDisplay(surface.getHolder());
                }
            }
        } else if (core != null) {
            core.setSurface(surface);
        }
    }

    private final int decodeSw = DECODE_SW;
    private final int decodeHw = DECODE_HW;

    /**
     * @param context the Context to use
     */
    public CyberPlayer(Context context) {
        // Each instance owns a background HandlerThread and both backends. release() must be
        // called to stop the thread.
        this.context = context;

        // create event looper thread
        eventThread = new HandlerThread("player event handler thread", Process.THREAD_PRIORITY_BACKGROUND);
        // The thread must be started before getLooper(), which returns null for a thread that is
        // not alive.
        eventThread.start();
        eventHandler = new EventHandler(this, eventThread.getLooper());

        // get the screen size
        WindowManager vWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        vWindowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // get the device info
        cpuInfo = MediaIdUtils.getCpuInfo();
        // Combines CPU details and screen size into one score. getResolutionLevel compares that
        // score with fixed bands.
        deviceAbility = MediaIdUtils.getDeviceAbility(cpuInfo, screenWidth, screenHeight);
        Logger.info(logTag, "|cpu type =  " + cpuInfo.cpuType + "|");
        Logger.info(logTag, "|cpu count =  " + cpuInfo.cpuCount + "|");
        Logger.info(logTag, "|cpu max freq =  " + cpuInfo.cpuMaxFreq + "|");
        Logger.info(logTag, "|screen resolution =  " + screenWidth + "x" + screenHeight + "|");
        Logger.info(logTag, "|device ability =  " + deviceAbility + "|");

        // setup the core
        if (null == core) {
            core = new CyberPlayerCore(context);

            //  Do the internal initialization libcyberplayer.
            core.initNativeCore();

            core.setBufferingUpdateListener(this);
            core.setCompletionListener(this);
            core.setCompletionWithParamListener(this);
            core.setErrorListener(this);
            core.setInfoListener(this);
            core.setPreparedListener(this);
            core.setFirstFrameListener(this);
            core.setStatusChangedListener(this);
            core.setSeekCompleteListener(this);
            core.setVideoSizeChangedListener(this);
            core.setPlayingBufferCacheListener(this);
            core.setNetworkSpeedListener(this);
            core.setBackupFileListener(this);
            core.setP2pUsedListener(this);
            core.setPreloadListener(this);
            core.setKeyframeListener(this);
            core.setVideoTransStateListener(this);
            core.setCropPreviewListener(this);
            core.setLogReportListener(this);
            core.setStutterLogListener(this);

            // Reports only while the core's flag is unset. This block never sets the flag.
            if (!CyberPlayerCore.versionChecked) {
                UsageReporter.reportCoreVersion(core.getNativeVersion());
                VersionManager vm = new VersionManager();
                Logger.debug(logTag, "CorePlayer version[" + core.getNativeVersion() + "], SDK version[" + vm.getCurrentVersion() + "]");
            }

            // Passes the access key as it is at construction time. setBAEKey calls made later do
            // not reach this core.
            CyberPlayerCore.setAuthKeys(baeAccessKey, "");
        }

        // set the mediaplayer
        if (mediaPlayer == null) {
            // Created even in core modes, so switching to DECODE_HW with setDecodeMode needs no
            // new object. Its callbacks reach the same listener fields as the core's.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
        }

        AuthHelper authHelper = AuthHelper.getInstance(this.context);
        authHelper.init();
        UsageReporter.reportSdkVersion(VersionManager.getInstance().getCurrentVersion());

        // Both backends exist at this point, but nothing plays until setDataSource and
        // prepareAsync.
        playerState = PlayerState.PLAYER_IDLE;
    }

    public int getCurrentDecodeMode() {
        return decodeMode;
    }

    public String getVersion() {
        if (core != null) {
            return core.getNativeVersion();
        }
        return null;
    }

    /**
     * Set play-back methods. Only takes effect while the player is idle.
     *
     * @param mode DECODE_HW, DECODE_SW, DECODE_MHW or DECODE_MHW_AUTO.
     * @return true if the mode was accepted.
     */
    public boolean setDecodeMode(int mode) {
        // Only accepted while IDLE, because switching backends mid-playback would send calls to
        // the wrong player. Values 0 to 3 are DECODE_HW, DECODE_SW, DECODE_MHW and
        // DECODE_MHW_AUTO. Anything else returns false and keeps the current mode.
        boolean ans = false;

        if (playerState == PlayerState.PLAYER_IDLE) {
            if (mode == 0 || mode == 1 || mode == 2 || mode == 3) {
                decodeMode = mode;
                ans = true;
            }
        }

        return ans;
    }

    /**
     * Sets the data source (file-path or http URL) to use.
     *
     * @param strPath The url of the data you want to play
     */
    public void setDataSource(String strPath) {
        if (strPath != null) {
            this.dataSource = strPath;
        }
    }

    private EventHandler eventHandler;
    private HandlerThread eventThread;

    /**
     * Message that starts asynchronous preparation. EventHandler also carries the core's events
     * (1 to 300), so the two prepare stages sit above them.
     */
    static final int MEDIA_PREPARE_ASYNC = 1000;

    public void prepareAsync() {
        // Returns at once. The metadata probe and the backend prepare run on the event thread. No
        // state check happens here, so each call queues another prepare.
        eventHandler.sendEmptyMessage(MEDIA_PREPARE_ASYNC);
    }

    /**
     * Returns the transcoding output format for a video of the given size on this device,
     * or null if no transcoding is needed.
     */
    final String getResolutionLevel(int width, int height) {
        // Bands are upper-inclusive. A video needs transcoding when its height or width exceeds
        // the band's limit. Example: ability 0.3 with a 640x360 video gives "1073", because 640 >
        // 480. Ability 0.8 with a 1280x720 video gives null, because neither 720 > 720 nor 1280 >
        // 1280.
        String resoluLevel = null;
        if (deviceAbility > 0 && deviceAbility <= 0.2) {
            if (height > 240 || width > 320) {
                resoluLevel = "1072";
            }
        } else if (deviceAbility > 0.2 && deviceAbility <= 0.4) {
            if (height > 360 || width > 480) {
                resoluLevel = "1073";
            }
        } else if (deviceAbility > 0.4 && deviceAbility <= 0.7) {
            if (height > 480 || width > 640) {
                resoluLevel = "1074";
            }
        } else if (deviceAbility > 0.7 && deviceAbility <= 1) {
            if (height > 720 || width > 1280) {
                resoluLevel = "1075";
            }
        }

        return resoluLevel;
    }

    /**
     * Checks whether playing the current data source type is authorized.
     */
    private boolean checkAuthentication() {
        // An empty source, or no context, counts as authorized.
        if (dataSource.equals("") || context == null) {
            return true;
        }

        AuthHelper authHelper = AuthHelper.getInstance(context);

        boolean ret = true;
        if (dataSource.startsWith("bdhd://") || dataSource.startsWith("p2p://")) {
            ret = authHelper.getSourceType("06");
        } else if (dataSource.startsWith("http://") || dataSource.startsWith("https://")) {
            // The suffix must be at the very end. A URL with a query string after ".m3u8" falls
            // into the plain http category.
            if (dataSource.endsWith(".m3u8")) {   // hls authorized
                ret = authHelper.getSourceType("02");
            } else {
                ret = authHelper.getSourceType("01");
            }
        } else {
            // if it is .rmvb file,then needs to open rmvb auth
            if (dataSource.endsWith(".rmvb")) {
                ret = authHelper.getSourceType("03");
            } else {
                ret = authHelper.getSourceType("01");
            }
        }

        return ret;
    }

    /**
     * start play
     */
    public void start() {
        // Ignored while IDLE or SNIFFERMETADATA. It is allowed in PREPARING, so the core may be
        // told to play before it reports prepared.
        if (playerState == PlayerState.PLAYER_PREPARING || playerState == PlayerState.PLAYER_PLAYING) {
            if (decodeMode == DECODE_HW) {
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                }
            } else {
                if (core != null) {
                    // In core modes, authorization is checked on every start. A failure stops the
                    // core and only logs: no error callback is raised.
                    if (!checkAuthentication()) {
                        core.stop();
                        Logger.error(logTag, "Authentication fails!");
                    } else {
                        core.start3();
                    }
                }
            }
        }
    }

    /**
     * Terminating play
     */
    public void stop() {
        Logger.debug(logTag, "STOP_PLAY--CyberPlayer stop() start");
        // In core modes playerState is not changed in this branch. It returns to IDLE through the
        // completion or error callbacks, or through reset().
        if (playerState == PlayerState.PLAYER_PREPARING || playerState == PlayerState.PLAYER_PLAYING) {
            if (decodeMode == DECODE_HW) {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    playerState = PlayerState.PLAYER_IDLE;
                    // Notify completion after stopping MediaPlayer.
                    if (completionListener != null) {
                        // Called synchronously on the caller's thread, because the MediaPlayer
                        // does not report completion after stop().
                        completionListener.onCompletion(this);
                    }
                }
            } else {
                if (core != null) {
                    core.stop();
                }
            }
        } else {
            if (playerState == PlayerState.PLAYER_SNIFFERMETADATA) {
                // Drops the queued first prepare stage so an aborted prepare does not start the
                // backend.
                eventHandler.removeMessages(MEDIA_PREPARE_ASYNC);
                playerState = PlayerState.PLAYER_IDLE;
            }
        }
        Logger.debug(logTag, "STOP_PLAY--CyberPlayer stop() end");
    }

    /**
     * Suspend playback
     */
    public void pause() {
        // Only while PLAYING. A pause in PREPARING is dropped.
        if (playerState == PlayerState.PLAYER_PLAYING) {
            if (decodeMode == DECODE_HW) {
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
            } else {
                if (core != null) {
                    core.togglePause();
                }
            }
        }
    }

    /**
     * Obtain the video width
     */
    public int getVideoWidth() {
        // Returns 0 until the prepared callback has moved the state to PLAYING.
        if (playerState == PlayerState.PLAYER_PLAYING) {
            if (decodeMode == DECODE_HW) {
                if (mediaPlayer != null) {
                    return mediaPlayer.getVideoWidth();
                }
            } else {
                if (core != null) {
                    return core.getVideoWidth();
                }
            }
        }
        return 0;
    }

    /**
     * Obtain the video height
     */
    public int getVideoHeight() {
        if (playerState == PlayerState.PLAYER_PLAYING) {
            if (decodeMode == DECODE_HW) {
                if (mediaPlayer != null) {
                    return mediaPlayer.getVideoHeight();
                }
            } else {
                if (core != null) {
                    return core.getVideoHeight();
                }
            }
        }
        return 0;
    }

    /**
     * Subtitles are core-only and go to the core whatever the decode mode is. Ignored until
     * PLAYING.
     */
    public void setSubtitleVisibility(int visibility) {
        if (playerState == PlayerState.PLAYER_PLAYING) {
            core.setSubtitleVisibility(visibility);
        }
    }

    public void setSubtitleColor(int color) {
        if (playerState == PlayerState.PLAYER_PLAYING) {
            core.setSubtitleColor(color);
        }
    }

    public void setSubtitleFontScale(int scale) {
        if (playerState == PlayerState.PLAYER_PLAYING) {
            core.setSubtitleFontScale(scale);
        }
    }

    public void setSubtitleAlignMethod(int alignMethod) {
        if (playerState == PlayerState.PLAYER_PLAYING) {
            core.setSubtitleAlignMethod(alignMethod);
        }
    }

    public void manualSyncSubtitle(int offset) {
        if (playerState == PlayerState.PLAYER_PLAYING) {
            core.setSubtitleDelay(offset);
        }
    }

    public Bitmap takeSnapshot() {
        if (playerState == PlayerState.PLAYER_PLAYING) {
            if (core != null) {
                return core.getSnapshot();
            }
        }
        return null;
    }

    public int openExtSubFile(String path) {
        if (playerState == PlayerState.PLAYER_PLAYING) {
            if (core != null) {
                return core.openExtSubFile(path);
            }
        }
        // -1 when not playing or when there is no core.
        return -1;
    }

    public int getBufSize() {
        if (playerState == PlayerState.PLAYER_PLAYING) {
            if (decodeMode == DECODE_HW) {
                // -1 means "not available in DECODE_HW". 0 means "not playing".
                return -1;
            }

            if (core != null) {
                return core.getBufSize();
            }
        }
        return 0;
    }

    public int getBufPercent() {
        if (playerState == PlayerState.PLAYER_PLAYING) {
            if (decodeMode == DECODE_HW) {
                return -1;
            }

            if (core != null) {
                return core.getCachePercent();
            }
        }
        return 0;
    }

    public int getConsumedByteSpeed() {
        if (playerState == PlayerState.PLAYER_PLAYING) {
            if (decodeMode == DECODE_HW) {
                return -1;
            }

            if (core != null) {
                return core.getConsumedByteSpeed();
            }
        }
        return 0;
    }

    /**
     * Gets the number of local file hits reported by the core.
     *
     * @return the hit count, or 0 without a core.
     */
    public int getLocalFileHitNUm() {
        // No state check. The core is asked in any state until release() clears it.
        if (core != null) {
            return core.getLocalFileHitNum();
        } else {
            return 0;
        }
    }

    public String getPreloadToken() {
        if (decodeMode == DECODE_HW) {
            return null;
        }

        if (core != null) {
            return core.getPlaybackInfo();
        } else {
            return null;
        }
    }

    public void checkToStopLoading() {
        if (null != core) {
            core.stopLoading();
        }
    }

    public void previewVideo(int start, int end) {
        if (null != core) {
            core.previewVideo(start, end);
        }
    }

    public void reqKeyframes(int start, int end) {
        if (null != core) {
            core.requestKeyframes(start, end);
        }
    }

    /**
     * Set the play mute mode
     *
     * @param isMute true means mute
     */
    protected void setMuteState(boolean isMute) {
        if (core != null) {
            core.setMuted(isMute);
        }
    }

    /**
     * Sets the playback volume
     *
     * @param volume determines the volume value
     */
    protected void setVolume(int volume) {
        if (core != null) {
            core.setVolume(volume);
        }
    }

    /**
     * Set cycle play mode
     *
     * @param loop loop setting passed to the core
     */
    protected void setPlayLoop(int loop) {
        if (core != null) {
            core.setPlayLoop(loop);
        }
    }

    public void cancelMockCache() {
        if (playerState == PlayerState.PLAYER_PLAYING) {
            if (core != null) {
                core.cancelMockCache();
            }
        }
    }

    /**
     * Whether playing
     *
     * @return true while playing.
     */
    public boolean isPlaying() {
        if (playerState == PlayerState.PLAYER_PLAYING) {
            if (decodeMode == DECODE_HW) {
                if (mediaPlayer != null) {
                    return mediaPlayer.isPlaying();
                }
            } else {
                if (core != null) {
                    return core.isPlaying();
                }
            }
        }

        return false;
    }

    /**
     * Set the play position (unit: seconds)
     *
     * @param msec The specified position.
     */
    public void seekTo(double msec) {
        // The argument is in seconds despite its name. Seeks requested before PLAYING are dropped.
        if (playerState == PlayerState.PLAYER_PLAYING) {
            if (decodeMode == DECODE_HW) {
                if (mediaPlayer != null) {
                    // Seconds to milliseconds, truncated: 12.5 gives 12500 and 1.0009 gives 1000.
                    // Values above about 2147483 seconds saturate at Integer.MAX_VALUE.
                    int msecs = (int) (msec * 1000);
                    mediaPlayer.seekTo(msecs);
                }
            } else {
                if (core != null) {
                    core.seekTo(msec);
                }
            }
        }
    }

    /**
     * Gets the current play position (unit: seconds)
     *
     * @return current play position
     */
    public double getCurrentPosition() {
        if (playerState == PlayerState.PLAYER_PLAYING) {
            if (decodeMode == DECODE_HW) {
                if (mediaPlayer != null) {
                    // Milliseconds to seconds. The 1.0 factor avoids integer division, so 1500
                    // gives 1.5 rather than 1.
                    return (1.0 * mediaPlayer.getCurrentPosition()) / 1000;
                }
            } else {
                if (core != null) {
                    return core.getCurrentPosition();
                }
            }
        }
        return 0;
    }

    /**
     * Gets the URL the core is currently playing.
     *
     * @return the URL, or null without a core.
     */
    public String getCurrentPlayingUrl() {
        if (core != null) {
            return core.getCurrentPlayingUrl();
        } else {
            return null;
        }
    }

    /**
     * Gets the IP address of the remote server being played from.
     *
     * @return ip address.
     */
    public String getRemoteIP() {
        if (core != null) {
            return core.getRemoteIp();
        } else {
            return null;
        }
    }

    /**
     * Gets the total length of time to play (unit: seconds)
     *
     * @return Total length of time to play.
     */
    public double getDuration() {
        if (playerState == PlayerState.PLAYER_PLAYING) {
            if (decodeMode == DECODE_HW) {
                if (mediaPlayer != null) {
                    return (1.0 * mediaPlayer.getDuration()) / 1000;
                }
            } else {
                if (core != null) {
                    return core.getDuration();
                }
            }
        }
        return 0;
    }

    /**
     * Gets the total length of time (unit: seconds)
     *
     * @param type 0 for the playing media; other types are requested from the core
     * @return the duration for type 0 while playing, otherwise 0.
     */
    public double getDuration(int type) {
        // Only type 0 while PLAYING returns a value. Every other case returns 0 at once, and in
        // core modes it only sends the request through requestDuration.
        if (playerState == PlayerState.PLAYER_PLAYING && type == 0) {
            if (decodeMode == DECODE_HW) {
                if (mediaPlayer != null) {
                    return (1.0 * mediaPlayer.getDuration()) / 1000;
                }
            } else {
                if (core != null) {
                    return core.getDuration();
                }
            }
        } else {
            if (core != null && decodeMode != DECODE_HW) {
                core.requestDuration(type);
            }
        }
        return 0;
    }

    /**
     * release the resource
     */
    public void release() {
        // Backends are released first, then queued prepare messages are dropped, then the thread
        // is stopped. After this the instance cannot be prepared again.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (core != null) {
            core.release();
            core = null;
        }

        if (eventHandler != null) {
            eventHandler.removeMessages(MEDIA_PREPARE_ASYNC);
            eventHandler.removeMessages(MEDIA_PREPARE_ASYNC + 1);
            eventHandler = null;
        }

        // join() blocks until any message being handled on the event thread finishes, so no
        // prepare stage runs after release returns.
        if (eventThread != null) {
            eventThread.getLooper().quit();
            eventThread.quit();
            try {
                // Wait for the thread to die.
                eventThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            eventThread = null;
        }

        // Drops references to the caller's listeners so later backend callbacks reach no caller
        // code.
        preparedListener = null;
        completionListener = null;
        completionWithParamListener = null;
        bufferingUpdateListener = null;
        playingBufferCacheListener = null;
        networkSpeedListener = null;
        seekCompleteListener = null;
        videoSizeChangedListener = null;
        errorListener = null;
        infoListener = null;

        // Leaves the player IDLE even though its backends are gone.
        playerState = PlayerState.PLAYER_IDLE;
    }

    /**
     * reset the core and reset state
     */
    public void reset() {
        // Unlike release(), this keeps the event thread and both backends for reuse. decodeMode,
        // dataSource and the listeners are kept.
        if (playerState == PlayerState.PLAYER_SNIFFERMETADATA) {
            eventHandler.removeMessages(MEDIA_PREPARE_ASYNC);
        }
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        if (core != null) {
            core.reset();
        }
        playerState = PlayerState.PLAYER_IDLE;
    }

    /**
     * Called when the player is prepared.
     */
    public interface OnPreparedListener {
        /**
         * Called when the media is prepared.
         *
         * @param mp the player.
         */
        void onPrepared(CyberPlayer mp);
    }

    /**
     * Registers a callback invoked when the player is prepared.
     *
     * @param listener the callback
     */
    public void setOnPreparedListener(OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    private OnPreparedListener preparedListener;

    /**
     * Called when the first frame is shown.
     */
    public interface OnFirstFrameShowListener {
        void onFirstFrameShow(CyberPlayer player, String arg);
    }

    /**
     * Registers a callback invoked when the first frame is shown.
     *
     * @param listener the callback
     */
    public void setOnFirstFrameShowListener(OnFirstFrameShowListener listener) {
        this.firstFrameShowListener = listener;
    }

    private OnFirstFrameShowListener firstFrameShowListener;

    /**
     * Called when playback completes.
     */
    public interface OnCompletionListener {
        /**
         * Called when playback completes.
         *
         * @param mp the player.
         */
        void onCompletion(CyberPlayer mp);
    }

    /**
     * Registers a callback invoked when playback completes.
     *
     * @param listener the callback
     */
    public void setOnCompletionListener(OnCompletionListener listener) {
        this.completionListener = listener;
    }

    private OnCompletionListener completionListener;

    /**
     * Called by the core on completion with an extra parameter.
     */
    public interface OnCompletionWithParamListener {
        /**
         * @param mp   the player.
         * @param what value passed by the core.
         */
        void onCompletionWithParam(CyberPlayer mp, int what);
    }

    /**
     * Registers a callback for completion with a parameter.
     *
     * @param listener the callback
     */
    public void setOnCompletionWithParamListener(OnCompletionWithParamListener listener) {
        this.completionWithParamListener = listener;
    }

    private OnCompletionWithParamListener completionWithParamListener;

    /**
     * Called when the core finishes a backup file.
     */
    public interface OnBackupFileFinishListener {
        /**
         * @param mp   the player.
         * @param what value passed by the core.
         */
        void onBackupFileFinish(CyberPlayer mp, int what);
    }

    /**
     * Registers a callback invoked when a backup file is finished.
     *
     * @param listener the callback
     */
    public void setOnBackupFileFinishListener(OnBackupFileFinishListener listener) {
        this.backupFileFinishListener = listener;
    }

    private OnBackupFileFinishListener backupFileFinishListener;

    /**
     * Called when the core reports P2P use.
     */
    public interface OnP2pUsedListener {
        /**
         * @param mp   the player.
         * @param what value passed by the core.
         */
        void onP2pUsed(CyberPlayer mp, int what);
    }

    /**
     * Registers a callback invoked when P2P is used.
     *
     * @param listener the callback
     */
    public void setOnP2pUsedListener(OnP2pUsedListener listener) {
        this.p2pUsedListener = listener;
    }

    private OnP2pUsedListener p2pUsedListener;

    /**
     * Preload callbacks from the core.
     */
    public interface OnIntoPreloadListener {
        /**
         * Preload progress.
         *
         * @param mp  the player.
         * @param arg progress passed by the core.
         */
        void onPreloadProgress(CyberPlayer mp, int arg);

        /**
         * Preload timed out.
         *
         * @param mp the player.
         */
        void onPreloadTimeout(CyberPlayer mp);

        /**
         * Preload entered.
         *
         * @param mp  the player.
         * @param arg value passed by the core.
         */
        void onIntoPreload(CyberPlayer mp, int arg);

        /**
         * Preload loop count.
         *
         * @param mp  the player.
         * @param arg number of loops.
         */
        void onPreloadLoopTimes(CyberPlayer mp, int arg);
    }

    /**
     * Registers the preload callbacks.
     *
     * @param listener the callback
     */
    public void setOnIntoAdListener(OnIntoPreloadListener listener) {
        this.intoPreloadListener = listener;
    }

    private OnIntoPreloadListener intoPreloadListener;

    /**
     * Called when the core delivers key frames.
     */
    public interface OnGetKeyframeListener {
        /**
         * @param mp  the player.
         * @param arg value passed by the core.
         */
        void onGetKeyframe(CyberPlayer mp, String arg);
    }

    /**
     * Registers a callback for key frames.
     *
     * @param listener the callback
     */
    public void setOnGetKeyframeListener(OnGetKeyframeListener listener) {
        this.getKeyframeListener = listener;
    }

    private OnGetKeyframeListener getKeyframeListener;

    /**
     * Called when the video transcoding state changes.
     */
    public interface OnVideoTransStateListener {
        /**
         * @param mp  the player.
         * @param arg state passed by the core.
         */
        void onVideoTransState(CyberPlayer mp, int arg);
    }

    /**
     * Registers a callback for the video transcoding state.
     *
     * @param listener the callback
     */
    public void setOnVideoTransStateListener(OnVideoTransStateListener listener) {
        this.videoTransStateListener = listener;
    }

    private OnVideoTransStateListener videoTransStateListener;

    /**
     * Called when the crop preview is initialized.
     */
    public interface OnCropPreviewInitListener {
        /**
         * @param mp  the player.
         * @param arg result of the initialization.
         */
        void onCropPreviewInit(CyberPlayer mp, int arg);
    }

    /**
     * Registers a callback for crop preview initialization.
     *
     * @param listener the callback
     */
    public void setOnCropPreviewInitListener(OnCropPreviewInitListener listener) {
        this.cropPreviewInitListener = listener;
    }

    private OnCropPreviewInitListener cropPreviewInitListener;

    /**
     * Reports buffering progress.
     */
    public interface OnBufferingUpdateListener {
        /**
         * @param mp      the player.
         * @param percent buffering percentage.
         */
        void onBufferingUpdate(CyberPlayer mp, int percent);
    }

    /**
     * Register callback.
     *
     * @param listener the callback
     */
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        this.bufferingUpdateListener = listener;
    }

    private OnBufferingUpdateListener bufferingUpdateListener;

    public interface OnPlayingBufferCacheListener {
        void onPlayingBufferCache(CyberPlayer mp, int arg);
    }

    /**
     * Register callback.
     *
     * @param listener the callback
     */
    public void setOnPlayingBufferCacheListener(OnPlayingBufferCacheListener listener) {
        this.playingBufferCacheListener = listener;
    }

    private OnPlayingBufferCacheListener playingBufferCacheListener;

    public interface OnOnNetworkSpeedListener {
        void onOnNetworkSpeedUpdate(CyberPlayer mp, int arg);
    }

    /**
     * Register callback.
     *
     * @param listener the callback
     */
    public void setOnNetworkSpeedListener(OnOnNetworkSpeedListener listener) {
        this.networkSpeedListener = listener;
    }

    private OnOnNetworkSpeedListener networkSpeedListener;

    public interface OnOnLogReportListener {
        void onOnLogReport(CyberPlayer mp, String arg);
    }

    /**
     * Register callback.
     *
     * @param listener the callback
     */
    public void setOnLogReportListener(OnOnLogReportListener listener) {
        this.logReportListener = listener;
    }

    private OnOnLogReportListener logReportListener;

    public interface OnReportVideoStutterPlayerListener {
        void onReportVideoStutterLogByPlayer(CyberPlayer mp, String arg);
    }

    /**
     * Register callback.
     *
     * @param listener the callback
     */
    public void setOnReportVideoStutterPlayerListener(OnReportVideoStutterPlayerListener listener) {
        this.reportVideoStutterListener = listener;
    }

    private OnReportVideoStutterPlayerListener reportVideoStutterListener;

    public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;

    /**
     * Unknown info.
     */
    public static final int MEDIA_INFO_UNKNOWN = MediaPlayer.MEDIA_INFO_UNKNOWN;

    /**
     * Buffering started.
     */
    public static final int MEDIA_INFO_BUFFERING_START =
            MediaPlayer.MEDIA_INFO_BUFFERING_START;

    /**
     * Buffering ended.
     */
    public static final int MEDIA_INFO_BUFFERING_END =
            MediaPlayer.MEDIA_INFO_BUFFERING_END;

    /**
     * The media cannot be seeked.
     */
    public static final int MEDIA_INFO_NOT_SEEKABLE =
            MediaPlayer.MEDIA_INFO_NOT_SEEKABLE;

    /**
     * The media is badly interleaved.
     */
    public static final int MEDIA_INFO_BAD_INTERLEAVING =
            MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING;

    /**
     * Metadata was updated.
     */
    public static final int MEDIA_INFO_METADATA_UPDATE =
            MediaPlayer.MEDIA_INFO_METADATA_UPDATE;

    public static final int MEDIA_INFO_MOCK_BUFFERING_START = 703;
    public static final int MEDIA_INFO_MOCK_BUFFERING_END = 704;

    /**
     * Playing quality.
     */
    public static final int MEDIA_INFO_PLAYING_QUALITY = 850;

    /**
     * Audio/video difference while playing.
     */
    public static final int MEDIA_INFO_PLAYING_AVDIFFERENCE = 851;

    /**
     * Receives info and warnings from the player.
     */
    public interface OnInfoListener {
        /**
         * @param mp    the player.
         * @param what  info type (a MEDIA_INFO_ constant).
         * @param extra extra information depending on the type.
         * @return true if the info was handled.
         */
        boolean onInfo(CyberPlayer mp, int what, int extra);
    }

    /**
     * Register status callback information.
     *
     * @param listener the callback
     */
    public void setOnInfoListener(OnInfoListener listener) {
        this.infoListener = listener;
    }

    private OnInfoListener infoListener;

    /**
     * Media server died.
    */
    public static final int MEDIA_ERROR_SERVER_DIED =
            MediaPlayer.MEDIA_ERROR_SERVER_DIED;

    /**
     * Unknown error.
     */
    public static final int MEDIA_ERROR_UNKNOWN =
            MediaPlayer.MEDIA_ERROR_UNKNOWN;

    /**
     * The media is not valid for progressive playback.
     */
    public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;

    /**
     * No input file.
     */
    public static final int MEDIA_ERROR_NO_INPUTFILE = 301;

    /**
     * Invalid input file.
     */
    public static final int MEDIA_ERROR_INVALID_INPUTFILE = 302;

    /**
     * No supported codec.
     */
    public static final int MEDIA_ERROR_NO_SUPPORTED_CODEC  = 303;

    /**
     * Setting the video mode failed.
     */
    public static final int MEDIA_ERROR_SET_VIDEOMODE = 304;

    public static final int MEDIA_ERROR_EIO = 305;

    public static final int MEDIA_ERROR_MC_EXCEPTION = -2000;

    public static final int MEDIA_ERROR_MC_LOW_SYSTEM_VERSION = -2001;

    public static final int MEDIA_ERROR_MC_NOT_SUPPORT = -2002;

    public static final int MEDIA_ERROR_UAS_ERRORPARAM = 513;

    public static final int MEDIA_ERROR_UAS_USER_NOT_EXIT = 543;

    public static final int MEDIA_ERROR_UAS_ERR_USER_SIGN = 546;

    /**
     * Receives playback errors.
     */
    public interface OnErrorListener {
        /**
         * @param mp    the player.
         * @param what  error type.
         * @param extra extra information.
         * @return true if the error was handled.
         */
        boolean onError(CyberPlayer mp, int what, int extra);
    }

    /**
     * Register status callback information.
     *
     * @param listener the callback
     */
    public void setOnErrorListener(OnErrorListener listener) {
        this.errorListener = listener;
    }

    private OnErrorListener errorListener;

    /**
     * Called to indicate the completion of a seek operation.
     */
    public interface OnSeekCompleteListener {
        /**
         * @param mp the player.
         */
        void onSeekComplete(CyberPlayer mp);
    }

    /**
     * Register status callback information.
     *
     * @param listener the callback
     */
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        this.seekCompleteListener = listener;
    }

    private OnSeekCompleteListener seekCompleteListener;

    /**
     * Called when the video size changes.
     */
    public interface OnVideoSizeChangedListener {
        /**
         * @param mp     the player.
         * @param width  video width.
         * @param height video height.
         */
        void onVideoSizeChanged(CyberPlayer mp, int width, int height);
    }

    /**
     * Register status callback information.
     *
     * @param listener the callback
     */
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        this.videoSizeChangedListener = listener;
    }

    private OnVideoSizeChangedListener videoSizeChangedListener;

    // Callbacks from the core and MediaPlayer, forwarded to the registered listeners.
    @Override
    public void onSeekComplete(CyberPlayerCore mp) {
        if (seekCompleteListener != null) {
            seekCompleteListener.onSeekComplete(this);
        }
    }

    @Override
    public void onBufferingUpdate(CyberPlayerCore mp, int percent) {
        if (bufferingUpdateListener != null) {
            bufferingUpdateListener.onBufferingUpdate(this, percent);
        }
    }

    @Override
    public boolean onError(CyberPlayerCore mp, int what, int extra) {
        // State goes to IDLE before the listener runs, so the listener can call setDecodeMode or
        // reset and prepare again. Returns false when no listener is set.
        playerState = PlayerState.PLAYER_IDLE;
        if (errorListener != null) {
            return errorListener.onError(this, what, extra);
        }
        return false;
    }

    @Override
    public void onPrepared(CyberPlayerCore mp) {
        // PLAYING is set before the listener runs, so getters called inside it return real values
        // rather than 0.
        playerState = PlayerState.PLAYER_PLAYING;
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }
    }

    @Override
    public void onFirstFrameShow(CyberPlayerCore mp, String arg) {
        if (firstFrameShowListener != null) {
            firstFrameShowListener.onFirstFrameShow(this, arg);
        }
    }

    /**
     * Core status changes are not forwarded to any listener.
     */
    @Override
    public void onStatusChanged(CyberPlayerCore mp, int arg) {
    }

    @Override
    public void onCompletion(CyberPlayerCore mp) {
        // IDLE before notifying, for the same reason as in onError.
        playerState = PlayerState.PLAYER_IDLE;
        if (completionListener != null) {
            completionListener.onCompletion(this);
        }
    }

    @Override
    public void onCompletionWithParam(CyberPlayerCore mp, int what) {
        if (completionWithParamListener != null) {
            completionWithParamListener.onCompletionWithParam(this, what);
        }
    }

    @Override
    public void onBackupFileFinish(CyberPlayerCore mp, int what) {
        if (backupFileFinishListener != null) {
            backupFileFinishListener.onBackupFileFinish(this, what);
        }
    }

    @Override
    public void onP2pUsed(CyberPlayerCore mp, int what) {
        if (p2pUsedListener != null) {
            p2pUsedListener.onP2pUsed(this, what);
        }
    }

    @Override
    public void onIntoPreload(CyberPlayerCore mp, int arg) {
        if (intoPreloadListener != null) {
            intoPreloadListener.onIntoPreload(this, arg);
        }
    }

    @Override
    public void onGetKeyframe(CyberPlayerCore mp, String arg) {
        if (getKeyframeListener != null) {
            getKeyframeListener.onGetKeyframe(this, arg);
        }
    }

    @Override
    public void onVideoTransState(CyberPlayerCore mp, int arg) {
        if (videoTransStateListener != null) {
            videoTransStateListener.onVideoTransState(this, arg);
        }
    }

    @Override
    public void onCropPreviewInit(CyberPlayerCore mp, int arg) {
        if (cropPreviewInitListener != null) {
            cropPreviewInitListener.onCropPreviewInit(this, arg);
        }
    }

    @Override
    public void onPlayingBufferCache(CyberPlayerCore mp, int arg) {
        if (playingBufferCacheListener != null) {
            playingBufferCacheListener.onPlayingBufferCache(this, arg);
        }
    }

    @Override
    public void onNetworkSpeedUpdate(CyberPlayerCore mp, int arg) {
        if (networkSpeedListener != null) {
            networkSpeedListener.onOnNetworkSpeedUpdate(this, arg);
        }
    }

    @Override
    public void onLogReport(CyberPlayerCore mp, String arg) {
        if (logReportListener != null) {
            logReportListener.onOnLogReport(this, arg);
        }
    }

    @Override
    public void onReportVideoStutterLogByCore(CyberPlayerCore mp, String log) {
        if (reportVideoStutterListener != null) {
            reportVideoStutterListener.onReportVideoStutterLogByPlayer(this, log);
        }
    }

    @Override
    public void onPreloadProgress(CyberPlayerCore mp, int arg) {
        if (intoPreloadListener != null) {
            intoPreloadListener.onPreloadProgress(this, arg);
        }
    }

    @Override
    public void onPreloadTimeout(CyberPlayerCore mp) {
        if (intoPreloadListener != null) {
            intoPreloadListener.onPreloadTimeout(this);
        }
    }

    @Override
    public void onPreloadLoopTimes(CyberPlayerCore mp, int arg) {
        if (intoPreloadListener != null) {
            intoPreloadListener.onPreloadLoopTimes(this, arg);
        }
    }

    @Override
    public void onVideoSizeChanged(CyberPlayerCore mp, int width, int height) {
        if (videoSizeChangedListener != null) {
            videoSizeChangedListener.onVideoSizeChanged(this, width, height);
        }
    }

    /**
     * The result from the caller's listener is passed back to the core. Without a listener the
     * result is false.
     */
    @Override
    public boolean onInfo(CyberPlayerCore mp, int what, int extra) {
        if (infoListener != null) {
            return this.infoListener.onInfo(this, what, extra);
        }
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (videoSizeChangedListener != null) {
            videoSizeChangedListener.onVideoSizeChanged(this, width, height);
        }
    }

    /**
     * Same forwarding as the core path, so one OnInfoListener serves both backends.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (infoListener != null) {
            return this.infoListener.onInfo(this, what, extra);
        }

        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (seekCompleteListener != null) {
            seekCompleteListener.onSeekComplete(this);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (bufferingUpdateListener != null) {
            bufferingUpdateListener.onBufferingUpdate(this, percent);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Same state rule as the core error path.
        playerState = PlayerState.PLAYER_IDLE;
        if (errorListener != null) {
            return errorListener.onError(this, what, extra);
        }

        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Same state rule as the core prepared path.
        playerState = PlayerState.PLAYER_PLAYING;
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playerState = PlayerState.PLAYER_IDLE;
        if (completionListener != null) {
            completionListener.onCompletion(this);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Always attaches the holder to the MediaPlayer, whatever the decode mode.
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Appends the key to the string, URL-encodes the result with the platform default charset,
     * then hashes it. Example: s "a b" and k "x" give "a bx", which is encoded to "a+bx" before
     * hashing.
     */
    static String encodeSign(String s, String k) {
        String sOri = s + k;
        String sEn = URLEncoder.encode(sOri);
        return MediaIdUtils.hashString(sEn);
    }

    public static void setUincomParam(String url) {
        CyberPlayerCore.setUincomParam(url);
    }

    public static void setKeyframePath(String path, String hmac, String ak) {
        CyberPlayerCore.setKeyframePath(path, hmac, ak);
    }

    public static void setPreviewRange(int start, int end) {
        CyberPlayerCore.setPreviewRange(start, end);
    }

    public static void setVideoType(boolean isPanoVideo) {
        CyberPlayerCore.setVideoType(isPanoVideo);
    }

    public static void setStaticsVideoSdkStutter(boolean isStatics) {
        CyberPlayerCore.setStatisticsVideoSdkStutter(isStatics);
    }

    public static void setVideoSource(int videoSource) {
        CyberPlayerCore.setVideoSource(videoSource);
    }

    public static void setStaticsVideoFrameShow(boolean isStatics) {
        CyberPlayerCore.setStatisticsVideoFrameShow(isStatics);
    }
}
