/*
 * Drives a native media player and relays its reports to Java listeners. Static setters store
 * configuration in shared static fields that the start task hands to native code, and instance
 * methods send numbered commands through onNativeMsgSend, mostly only while mState is
 * PLAYER_PREPARED. Native code answers through ReceiverValue_callback and
 * ReceiverValue_callback_string, which store values, wake getters waiting up to one second on a
 * lock object, and post events to EventHandler on a listener HandlerThread. Because nearly all
 * state is static, every instance shares one player. Calls go constructor, initNativeCore,
 * setDataSource, prepareAsync, then release or reset before preparing again.
 */
package com.baidu.cyberplayer.core;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.view.SurfaceHolder;

import com.baidu.cyberplayer.media.ffmpeg.FFMpegPlayer;
import com.baidu.cyberplayer.utils.MediaIdUtils;
import com.baidu.cyberplayer.utils.Logger;
import com.baidu.cyberplayer.utils.NetworkUtils;
import com.baidu.cyberplayer.utils.PermissionUtils;
import com.baidu.cyberplayer.utils.UsageReporter;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * All instances share the static fields, so constructing and initializing a second instance
 * replaces mEventHandler and binds later native events to that instance.
 */
class CyberPlayerCore {
    private static final String TAG = "CyberPlayerCore";

    /**
     * Decoder choice stored as 1 or 0 by setSoftwareDecode and setHardwareDecode, and put back to
     * 0 by release when the player is idle.
     */
    static int mSoftwareDecode;
    static int mHardwareDecode;

    /**
     * Shared by every instance; sendEvent drops events while it is null, which is the case before
     * initNativeCore and after release.
     */
    private static EventHandler mEventHandler;
    /**
     * Created by getCover on its own HandlerThread; receiverCoverValueCallback drops cover results
     * while it is null.
     */
    private static CoverHandler mCoverHandler;

    /**
     * A getter that asks native code for a value may wait on one of these objects for up to one
     * second, and the matching case of ReceiverValue_callback stores the value and calls notify on
     * the same object.
     */
    private static final Object mBufferedLock = new Object();
    private static final Object mPositionLock = new Object();
    private static final Object mVideoWidthLock = new Object();
    private static final Object mVideoHeightLock = new Object();
    private static final Object mStateLock = new Object();
    static final Object mPrepareLock = new Object();
    /**
     * stop() waits on this while the player is preparing; callback 11 notifies it once native
     * preparation has finished.
     */
    static final Object mPrepareNotifyLock = new Object();
    /**
     * Guards mHandlerPaused; prepareAsync, release and reset change the flag inside it and notify
     * any thread waiting on it.
     */
    private static final Object mPauseLock = new Object();
    private static final Object mLabelLock = new Object();
    private static final Object mBitrateLock = new Object();
    private static final Object mFpsLock = new Object();
    private static final Object mDroppedLock = new Object();

    /**
     * The current display surface, shared by all instances; the frame callbacks 12 and 15 rebuild
     * its texture or frame target and hand its buffer to native code.
     */
    static CyberPlayerSurface mSurface = null;
    /**
     * Tracks whether the surface's holder has a live surface; callbacks 12 and 15 skip all surface
     * work while it is false.
     */
    static boolean mHasSurface = false;
    static FFMpegPlayer mFfmpegPlayer = null;
    /**
     * Passed to setVideoDims in render modes 2 and 3 on SDK 16 and later; release clears it
     * together with the surface unless the surface is kept.
     */
    static ByteBuffer mVpBuffer = null;

    /**
     * One map reused by every prepareAsync call, so keys that depend on optional settings are
     * removed explicitly rather than left over from the previous preparation.
     */
    private static ContentValues mHeaders = new ContentValues();

    private static String mUserAgent = null;
    private static String mRefererKey = null;
    private static String mReferer = null;
    private static String mHttpHeader = null;

    /**
     * Default directory until setP2pCacheDir replaces it.
     */
    static String mP2pCacheDir = "/mnt/sdcard/iqiyip2pcache";
    static boolean mUseP2p = false;
    static boolean mUseDiskCache = true;
    private static boolean mAutoResume = true;

    static int mBufferMode = 0;
    static boolean mBufferFlag = false;

    static boolean mAutoRefresh = true;
    static boolean mAudioPassthrough = true;

    /**
     * Replaced only by a positive size in setBufferConfig, so a zero or negative size keeps the
     * earlier value.
     */
    static int mBufferSizeA = 0;
    /**
     * Retry count and interval from setBufferConfig; the interval is forced to 5 when retries are
     * enabled with interval 0, and to 0 when retries are off.
     */
    static int mMaxRetry = 0;
    static int mRetryInterval = 0;
    static int mNetworkPriority = 0;

    static String mPlaybackInfo = null;
    static String mCacheHost = null;
    /**
     * Defaults until setCacheServer replaces host, port and timeout together.
     */
    static int mCachePort = 3;
    static int mCacheTimeout = 60;

    static String mStarLog = null;
    static String mStreamInfo = null;
    static String mExtraInfo = null;
    static boolean mKeepSurface = false;
    static String mMetadataString = null;
    /**
     * Holds the text of string callback 22; getRemoteIp parses its remote_ip entry.
     */
    static String mPlaybackUrl = null;
    private static String mCurrentFileName = null;
    private static String mExtSubtitlePath = null;
    private static String mFileSavePath = null;
    private static int mSaveFlag = 0;
    static String mCoverInfo = null;

    static String mPlayerHeader = "";

    static String mP2pParams = null;
    static String mP2pIpPort = null;
    static boolean mP2pIsOriginal = false;

    /**
     * A short[] for 16-bit audio or a byte[] for 8-bit audio, allocated by audioInit and returned
     * to its caller.
     */
    private static Object mAudioBuffer = null;
    /**
     * The thread running nativeRunAudioThread; joinAudioThread and audioQuit wait for it to
     * finish.
     */
    private static Thread mAudioThread = null;
    static AudioTrack mAudioTrack = null;

    /**
     * Video size and flags unpacked from callbacks 12 and 15; the size also drives the snapshot
     * stride and the copy length in copyFrameToBuffer.
     */
    static int mVideoWidth = 0;
    static int mVideoHeight = 0;
    static int mVideoFlags = 0;

    private static int mLogLevel = 0;
    private static long mBufferSize = 0;

    /**
     * Written by callbacks on native threads and read by getters on other threads, hence volatile.
     */
    private static volatile int mCurrentTimeMs = 0;
    static volatile int mBufferedMs = 0;
    /**
     * What getVideoWidth and getVideoHeight return: set by callbacks 2 and 3 on request, and also
     * updated when callbacks 12 or 15 change the frame size.
     */
    static volatile int mVideoWidthValue = 0;
    static volatile int mVideoHeightValue = 0;
    private static volatile int mAudioBitrate = 0;
    private static volatile int mVideoBitrate = 0;
    private static volatile int mFps = 0;
    /**
     * Last count from callback 19, read through getInfoByType(2).
     */
    private static int mDroppedCount = 0;
    /**
     * Percentage pushed by callback 36; getCachePercent returns it without asking native code.
     */
    private static volatile int mBufferPercent = 0;
    /**
     * Set by callbacks 4, 6, 7 and 13; isPlaying reports it only while prepared.
     */
    static volatile boolean mIsPlaying = false;
    /**
     * While true, sendEvent and sendEventWithObject drop every event; release and reset set it
     * before joining threads so late native reports reach no listener.
     */
    private static boolean mHandlerPaused = false;
    /**
     * Set here only by the constructor and cleared by release, so after release a new instance is
     * needed before prepareAsync reads it again.
     */
    public static Context mNativeContext = null;
    private static String mLibDir = null;
    private static String mLibDirAlt = null;
    private static String mPreloadLib1 = null;
    private static String mPreloadLib2 = null;

    static String mCoreLibPath = null;

    static String mP2pCachePath = null;
    static String mP2pCacheName = null;
    static String mP2pServerName = null;

    /**
     * Preview size; -1 means unset and is what release restores.
     */
    static int mPreviewWidth = -1;
    static int mPreviewHeight = -1;
    /**
     * Mute flag, volume and scale mode kept for the next start when the player is not prepared;
     * release in the idle state restores 0, 100 and 1.
     */
    static int mMuted = 0;
    static int mVolume = 100;
    static int mScaleMode = 1;
    /**
     * Audio channel count; setDualAudioMode can only raise it to 2, and release restores 1.
     */
    static int mAudioChannels = 1;
    /**
     * While true, callback 12 skips rebuilding the texture; prepareAsync clears it.
     */
    static boolean mInCreatingSurface = false;
    /**
     * IDLE, then PREPARING in prepareAsync, NATIVEPREPARED on callback 11, PREPARED on callback 5,
     * and back to IDLE on callbacks 6 or 7 or in release and reset.
     */
    static PlayerState mState = PlayerState.PLAYER_IDLE;
    static String mNetworkType = "";
    /**
     * Source bytes for copyFrameToBuffer; when non-null, callbacks 12 and 15 also ask the surface
     * to check its texture.
     */
    static byte[] mFrameData = null;
    /**
     * Set by initNativeCore when the core libraries fail to load, which skips the native setup
     * calls there; release clears it.
     */
    public static boolean mHasError = false;
    /**
     * One of 0 to 3. Modes 0 and 1, and any mode below SDK 16, use the texture path (createVPTex,
     * updateVPTex); modes 2 and 3 on SDK 16 and later use setVideoDims and onFrameUpdate.
     */
    static int mRenderMode = 1;

    /**
     * Settings CyberPlayer passes through and PlayerStartTask sends to native code at the next
     * start, for which this core has no other fields. versionChecked is read by CyberPlayer and
     * never set here.
     */
    static boolean versionChecked = false;
    static boolean mLongConnection = false;
    static int mCurrentVideoQuality = 0;
    static String mUincomParam = null;
    static String mKeyframeUrl = null;
    static String mKeyframePath = null;
    static String mKeyframeFolder = null;
    static int mCropPreviewStart = 0;
    static int mCropPreviewEnd = 0;
    static int mPlayLoop = 1;
    static boolean mStatisticsStutter = false;
    static int mVideoSource = 0;
    static boolean mStatisticsFrameShow = false;
    static boolean mPanoVideo = false;
    static String mAuthAccessKey = null;
    static String mAuthSecretKey = null;
    /**
     * Statistics fields 03, 05, 06 and 07 of the completion report; nothing in this core fills
     * them in.
     */
    static String mStatsValue03 = null;
    static String mStatsValue05 = null;
    static String mStatsValue06 = null;
    static String mStatsValue07 = null;
    /**
     * Surface hand-shake of PlayerStartTask, SurfaceInitTask and SurfaceCallback: surfaceCreated
     * notifies mSurfaceLock. mStarting and mSurfaceInitOk are cleared when a start fails.
     */
    static final Object mSurfaceLock = new Object();
    static boolean mStarting = false;
    static boolean mSurfaceInitOk = false;
    /**
     * The URL last handed to native code, through the local proxy when one is used.
     */
    static String mLastUrl = null;

    /**
     * Geometry and pixel format given to initFrameBuffer and passed with mFrameBuffer to
     * nativeGetMediaInfo.
     */
    private int mFrameWidth;
    private int mFrameHeight;
    private int mFrameFormat;
    /**
     * Runs EventHandler so listener calls happen on this thread rather than on the native threads
     * that report events.
     */
    private HandlerThread mListenerThread;

    BufferingUpdateListener mBufferingUpdateListener;
    NetworkSpeedListener mNetworkSpeedListener;
    StutterLogListener mStutterLogListener;
    PlayingBufferCacheListener mPlayingBufferCacheListener;
    VideoSizeChangedListener mVideoSizeChangedListener;
    VideoCoverListener mVideoCoverListener;
    CropPreviewListener mCropPreviewListener;
    VideoTransStateListener mVideoTransStateListener;
    KeyframeListener mKeyframeListener;
    PreloadListener mPreloadListener;
    P2pUsedListener mP2pUsedListener;
    BackupFileListener mBackupFileListener;
    LogReportListener mLogReportListener;
    CompletionListener mCompletionListener;

    /**
     * Direct buffer in native byte order, sized by initFrameBuffer; native code fills it during
     * getMediaInfo.
     */
    public ByteBuffer mFrameBuffer;
    /**
     * The screen is kept on only when both mKeepScreenEnabled and mScreenOn are true.
     */
    private boolean mKeepScreenEnabled;
    private boolean mScreenOn;
    /**
     * The holder mSurfaceCallback is registered with; setSurface moves the callback from the old
     * holder to the new one.
     */
    private SurfaceHolder mSurfaceHolder = null;
    private boolean mCallbackRegistered = false;
    String mDataSource = null;
    // The URL this player handed to native code at its last start.
    String mCurrentUrl = null;
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * Non-null from prepareAsync until joinPrepareThread joins it; prepareAsync throws if it is
     * still set while idle, so release or reset must come between two preparations.
     */
    private Thread mPrepareThread = null;
    /**
     * Set to -1 by prepareAsync and by a successful initNativeCore, then to the wall-clock time in
     * milliseconds of the last start3, release or reset.
     */
    long mLastActionTime = -1;
    private UsageReporter mPlayerHelper = null;

    /**
     * 1 or 2; setDisplayMode maps any other value to 2.
     */
    public int mDisplayMode = 2;
    private int mSubtitleVisibility = 1;
    private int mSubtitleColor = -1;
    private int mSubtitleFontScale = 10;
    private int mSubtitleAlign = 0;

    StatusChangedListener mStatusChangedListener = null;
    PreparedListener mPreparedListener = null;
    FirstFrameListener mFirstFrameListener = null;
    CompletionWithParamListener mCompletionWithParamListener = null;
    ErrorListener mErrorListener = null;
    InfoListener mInfoListener = null;
    SeekCompleteListener mSeekCompleteListener = null;

    /**
     * Keeps mHasSurface in step with the holder so the native frame callbacks stop touching a
     * destroyed surface.
     */
    private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder sh) {
            mHasSurface = true;
        }

        @Override
        public void surfaceChanged(SurfaceHolder sh, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder sh) {
            mHasSurface = false;
        }
    };

    /**
     * Fragments matched against lowercased text by isQiyiM3u8Url.
     */
    private static final String IQIYI_M3U8_URL_PRE = "qiyi.com";
    private static final String IQIYI_LIVE_STREAM_PRE = ".m3u8";
    private static final String IQIYI_M3U8_LOCAL_HOST = "http://127.0.0.1:";

    /**
     * Stores the context in the shared static field, replacing that of any earlier instance, and
     * checks the INTERNET permission through PermissionUtils.
     */
    public CyberPlayerCore(Context context) {
        mNativeContext = context;
        PermissionUtils.checkPermission(context, "android.permission.INTERNET");
    }

    public static void setPlayerHeader(String key, String value) {
        mPlayerHeader = key;
    }

    public static void setNativeLibDir(String libDir) {
        mLibDir = libDir;
    }

    public static void setLibDirAlt(String altLibDir) {
        mLibDirAlt = altLibDir;
    }

    /**
     * When both are set, loading uses these two absolute paths, the second before the first, and
     * ignores the library directories.
     */
    public static void setPreloadLibs(String lib1, String lib2) {
        mPreloadLib1 = lib1;
        mPreloadLib2 = lib2;
    }

    public static void setCoreLibPath(String coreLibPath) {
        mCoreLibPath = coreLibPath;
    }

    /**
     * Changes nothing unless all three values are non-empty; then it creates the cache directory
     * if it is missing and stores the three values.
     */
    public static void setP2pCacheConfig(String p2pServerName, String p2pCachePath, String p2pCacheName) {
        if (p2pServerName == null || p2pServerName.equals("")) {
            return;
        }
        if (p2pCachePath == null || p2pCachePath.equals("")) {
            return;
        }
        if (p2pCacheName == null || p2pCacheName.equals("")) {
            return;
        }
        File fl = new File(p2pCachePath);
        if (!fl.exists()) {
            fl.mkdirs();
        }

        mP2pCachePath = p2pCachePath;
        mP2pCacheName = p2pCacheName;
        mP2pServerName = p2pServerName;
        return;
    }

    /**
     * Only stores the size; onVideoSizeChanged also sends it to native code when prepared.
     */
    public static void setPreviewSize(int width, int height) {
        mPreviewWidth = width;
        mPreviewHeight = height;
    }

    /**
     * Stores the size in the shared preview fields and applies it at once only while prepared;
     * otherwise the stored value is all that changes.
     */
    public void onVideoSizeChanged(int width, int height) {
        mPreviewWidth = width;
        mPreviewHeight = height;

        if (mState == PlayerState.PLAYER_PREPARED) {
            nativePreviewVideo(width, height);
        }
        return;
    }

    /**
     * Only true changes anything: it sets two channels, while false leaves the current count,
     * including an earlier 2.
     */
    public static void setDualAudioMode(boolean dual_audio) {
        if (dual_audio) {
            mAudioChannels = 2;
        }
    }

    public static void setSoftwareDecode(boolean software_decode) {
        mSoftwareDecode = (software_decode) ? 1 : 0;
    }

    public static void setHardwareDecode(boolean hardware_decode) {
        mHardwareDecode = (hardware_decode) ? 1 : 0;
    }

    public static void setAudioChannels(int audio_channels) {
        mAudioChannels = audio_channels;
    }

    public void requestKeyframes(int left, int right) {
        nativeReqKeyframes(left, right);
    }

    /**
     * Stores the flag as 1 or 0 and sends it as command 32818 only while prepared; in any other
     * state the stored value is all that changes.
     */
    protected void setMuted(boolean muted) {
        mMuted = muted ? 1 : 0;
        if (mState == PlayerState.PLAYER_PREPARED) {
            onNativeMsgSend(32818, mMuted);
        }
        return;
    }

    /**
     * Same pattern as setMuted with command 32819; the value is sent unchecked, so its range is
     * left to native code.
     */
    protected void setVolume(int volume) {
        mVolume = volume;
        if (mState == PlayerState.PLAYER_PREPARED) {
            onNativeMsgSend(32819, mVolume);
        }
        return;
    }

    /**
     * Same pattern as setMuted with command 32784.
     */
    protected void setScaleMode(int scaling_mode) {
        mScaleMode = scaling_mode;
        if (mState == PlayerState.PLAYER_PREPARED) {
            onNativeMsgSend(32784, mScaleMode);
        }
        return;
    }

    /**
     * Tries the sources in a fixed order: the preload pair, then the alternate and main
     * directories, then the main directory alone, then the system library path. Each branch loads
     * the core library before the player library. A load failure is only printed here, unlike
     * initNativeCore, which records it in mHasError.
     */
    public void loadNativeLibs() {
        try {
            if (mPreloadLib1 != null && mPreloadLib2 != null) {
                System.load(mPreloadLib2);
                System.load(mPreloadLib1);
            } else if (mLibDirAlt != null && mLibDir != null) {
                // The core library comes from the alternate directory only when the file exists
                // there; the player library is loaded from mLibDir in this branch either way.
                if (MediaIdUtils.isFileExist(mLibDirAlt + File.separator + "libcyberplayer-core.so")) {
                    System.load(mLibDirAlt + File.separator + "libcyberplayer-core.so");
                    Logger.info(TAG, "loading " + mLibDirAlt + File.separator + "libcyberplayer-core.so");
                } else {
                    System.load(mLibDir + File.separator + "libcyberplayer-core.so");
                    Logger.info(TAG, "loading " + mLibDir + File.separator + "libcyberplayer-core.so");
                }
                System.load(mLibDir + "/libcyberplayer.so");
                Logger.info(TAG, "loading " + mLibDir + "/libcyberplayer.so");
            } else if (mLibDir != null) {
                System.load(mLibDir + File.separator + "libcyberplayer-core.so");
                System.load(mLibDir + "/libcyberplayer.so");
                Logger.info(TAG, "loading " + mLibDir);
            } else {
                System.loadLibrary("cyberplayer-core");
                System.loadLibrary("cyberplayer");
                Logger.info(TAG, "loadLibrary");
            }
        } catch (UnsatisfiedLinkError err) {
            err.printStackTrace();
        }
    }

    /**
     * Must run before prepareAsync, since it creates the listener thread and mEventHandler that
     * sendEvent needs. Library loading follows the same order as loadNativeLibs, and the P2P
     * libraries are loaded only when mUseP2p is set.
     */
    public void initNativeCore() {
        try {
            if (mPreloadLib1 != null && mPreloadLib2 != null) {
                System.load(mPreloadLib2);
                System.load(mPreloadLib1);
            } else if (mLibDirAlt != null && mLibDir != null) {
                if (MediaIdUtils.isFileExist(mLibDirAlt + File.separator + "libcyberplayer-core.so")) {
                    System.load(mLibDirAlt + File.separator + "libcyberplayer-core.so");
                    Logger.info(TAG, "loading " + mLibDirAlt + File.separator + "libcyberplayer-core.so");
                } else {
                    System.load(mLibDir + File.separator + "libcyberplayer-core.so");
                    Logger.info(TAG, "loading " + mLibDir + File.separator + "libcyberplayer-core.so");
                }
                System.load(mLibDir + "/libcyberplayer.so");
                Logger.info(TAG, "loading " + mLibDir + "/libcyberplayer.so");
            } else if (mLibDir != null) {
                System.load(mLibDir + File.separator + "libcyberplayer-core.so");
                System.load(mLibDir + "/libcyberplayer.so");
                Logger.info(TAG, "loading " + mLibDir);
            } else {
                System.loadLibrary("cyberplayer-core");
                System.loadLibrary("cyberplayer");
                Logger.info(TAG, "loadLibrary");
            }
            // Cleared on success so an earlier failure does not block the native setup below.
            mHasError = false;
        } catch (UnsatisfiedLinkError err) {
            err.printStackTrace();
            mHasError = true;
        }

        // A P2P load failure only switches P2P off; setup goes on without it.
        if (mUseP2p) {
            try {
                if (mLibDir != null) {
                    System.load(mLibDir + "/libffmpeg.so");
                    System.load(mLibDir + "/libiqiyip2pkernel.so");
                    Logger.info(TAG, "loading iqiyi p2p" + mLibDir);
                } else {
                    System.loadLibrary("ffmpeg");
                    System.loadLibrary("iqiyip2pkernel");
                    Logger.info(TAG, "loadLibrary iqiyi p2p");
                }
            } catch (UnsatisfiedLinkError err) {
                err.printStackTrace();
                mUseP2p = false;
            }
        }

        if (mUseP2p == true) {
            mFfmpegPlayer = new FFMpegPlayer();
            if (mFfmpegPlayer == null) {
                mHasError = true;
            }
        }

        // Default-priority thread whose looper runs EventHandler.
        mListenerThread = new HandlerThread(
                "player listeners handler thread",
                android.os.Process.THREAD_PRIORITY_DEFAULT);
        mListenerThread.start();

        mEventHandler = new EventHandler(this, this, mListenerThread.getLooper());

        // Starting from IDLE lets prepareAsync accept the next data source.
        mState = PlayerState.PLAYER_IDLE;
        // Native methods would throw UnsatisfiedLinkError if the libraries did not load, so they
        // are called only after a successful load.
        if (!mHasError) {
            nativeSetLogLevel(mLogLevel);
            mLastActionTime = -1;

            // Zero, the default, leaves the native buffer size alone; a size set after this call
            // takes effect only at the next initNativeCore.
            if (mBufferSize > 0) {
                nativeSetBufferSize(mBufferSize);
            }
        }
    }

    /**
     * Size depends on the format: 0 takes width*height*3/2 bytes, 1 and 3 take two bytes a pixel,
     * 2 takes four, and any other format leaves no buffer. At 320x240 that is 115200, 153600 or
     * 307200 bytes. The product is int arithmetic, so dimensions that overflow give a negative
     * capacity, which allocateDirect rejects and the catch turns into a null buffer.
     */
    public void initFrameBuffer(int width, int height, int format) {
        mFrameWidth = width;
        mFrameHeight = height;
        mFrameFormat = format;
        try {
            if (format == 0) {
                mFrameBuffer = ByteBuffer.allocateDirect(mFrameWidth * mFrameHeight * 3 / 2).order(ByteOrder.nativeOrder());
            } else if (format == 1 || format == 3) {
                mFrameBuffer = ByteBuffer.allocateDirect(mFrameWidth * mFrameHeight * 2).order(ByteOrder.nativeOrder());
            } else if (format == 2) {
                mFrameBuffer = ByteBuffer.allocateDirect(mFrameWidth * mFrameHeight * 4).order(ByteOrder.nativeOrder());
            } else {
                mFrameBuffer = null;
            }
        } catch (Exception e) {
            mFrameBuffer = null;
            e.printStackTrace();
        }
    }

    /**
     * Drops the reference; the direct memory is freed when the buffer is garbage collected.
     */
    public void releaseFrameBuffer() {
        if (mFrameBuffer != null) {
            mFrameBuffer = null;
        }
    }

    /**
     * Native code decodes the file at path into mFrameBuffer at the size and format set by
     * initFrameBuffer. A null result becomes a zeroed CBMetaData so callers get an object, and
     * only format 3 is turned into a Bitmap.
     */
    public CBMetaData getMediaInfo(String path) {
        CBMetaData data = nativeGetMediaInfo(path, mFrameWidth, mFrameHeight, mFrameFormat, mFrameBuffer);
        if (data == null) {
            data = new CBMetaData(0, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0, 0, null, null, null);
        } else if (mFrameFormat == 3) {
            // format 3 holds little-endian RGB565 pixels
            int[] pixels = new int[mFrameWidth * mFrameHeight];
            // Two bytes are read per pixel from the start of the buffer, so the buffer must
            // hold at least width*height*2 bytes, for example 153600 bytes at 320x240.
            mFrameBuffer.position(0);
            for (int index = 0; index < mFrameWidth * mFrameHeight; index++) {
                byte low = mFrameBuffer.get();
                byte high = mFrameBuffer.get();
                // Rebuilds a little-endian RGB565 pixel into the int colour layout
                // Bitmap.createBitmap takes: red to bits 19-23, green to bits 10-15 and blue to
                // bits 3-7. Example: bytes 0x00, 0xF8 give 0xF80000, bytes 0x1F, 0x00 give
                // 0x0000F8, and bytes 0xE0, 0x07 give 0x00FC00.
                pixels[index] = (low & 0x1f) << 3 | (((high & 7) << 3 | (low & 0xe0) >> 5) << 10 | (high & 0xf8) << 16);
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, mFrameWidth, mFrameHeight, Bitmap.Config.RGB_565);
            if (bitmap != null) {
                data.setBitmap(bitmap);
            } else {
                data.setBitmap(null);
            }
        }
        return data;
    }

    /**
     * Returns 0 once the request is handed to native code, and -1 when cmd, sourcePath or url is
     * null or empty or sourcePath does not exist. Results arrive through
     * receiverCoverValueCallback on a fresh handler thread.
     */
    public int getCover(String cmd, String sourcePath, String url, int timeInterval, String quality, String storePath) {
        int result = -1;
        if (cmd != null && !cmd.equals("") && sourcePath != null && !sourcePath.equals("") && url != null
                && !url.equals("") && new File(sourcePath).exists()) {
            if (mCoverHandler != null) {
                // Ends the previous request's thread so its pending messages no longer reach a
                // listener.
                mCoverHandler.getLooper().quit();
            }
            HandlerThread coverThread = new HandlerThread("get cover handler thread",
                    android.os.Process.THREAD_PRIORITY_DEFAULT);
            coverThread.start();
            mCoverHandler = new CoverHandler(this, coverThread.getLooper());
            nativeGetCover(cmd, sourcePath, url, timeInterval, quality, storePath);
            result = 0;
        }
        return result;
    }

    /**
     * Removes queued cover results (what 10000, the value receiverCoverValueCallback posts) and
     * ends the thread before telling native code to stop; the native call is made even when no
     * request is active.
     */
    public void stopGetCover() {
        if (mCoverHandler != null) {
            mCoverHandler.removeMessages(10000);
            mCoverHandler.getLooper().quit();
        }
        mCoverHandler = null;
        nativeStopGetCover();
    }

    /**
     * Returns null while idle, while events are paused, without a surface, or when the surface has
     * no frame buffer. The stride rounds the width up to a multiple of 32, so width 330 gives
     * (330+31)>>5<<5 = 352.
     */
    public Bitmap getSnapshot() {
        Bitmap bitmap = null;
        if (mState == PlayerState.PLAYER_IDLE) {
            Logger.e(TAG, "msbIsPlaying is false, can not get snapshot.");
        } else if (mHandlerPaused) {
            Logger.e(TAG, "HandlerPaused, can not get snapshot.");
        } else if (mSurface != null) {
            ByteBuffer vpBuf = mSurface.getVPBuf();
            if (vpBuf != null) {
                vpBuf.position(0);
                int width = mVideoWidth;
                // rows are padded to a multiple of 32
                bitmap = createSnapshotBitmap(vpBuf, width, mVideoHeight, width + 31 >> 5 << 5);
            }
        }
        return bitmap;
    }

    /**
     * Two buffer layouts: when the surface's mGL20Support is true the buffer holds planar YUV
     * 4:2:0 rows of stride bytes, which are repacked without padding and converted; otherwise it
     * holds width*height little-endian RGB565 pixels with no padding.
     */
    private Bitmap createSnapshotBitmap(ByteBuffer buffer, int width, int height, int stride) {
        int index = 0;
        boolean mGL20Support = mSurface.mGL20Support;
        int capacity = buffer.capacity();
        buffer.mark();
        int lumaSize = width * height;
        // At 320x240, luma is 76800 bytes and each chroma plane 19200.
        int chromaSize = lumaSize / 4;
        Bitmap bitmap;
        if (mGL20Support) {
            // Only width*height*3/2 bytes of the array are filled; the rest stays zero.
            byte[] yuv = new byte[width * height * 2];
            if (yuv == null) {
                bitmap = null;
            } else {
                // Below the luma plane each row carries one row of both chroma planes side by
                // side: the first width/2 bytes go to the plane at lumaSize+chromaSize, which
                // yuv420ToRgb565 reads as V, and the next width/2 bytes to the plane at lumaSize,
                // read as U.
                if (stride == width) {
                    buffer.get(yuv, 0, lumaSize);
                    for (; index < height / 2; index++) {
                        buffer.get(yuv, lumaSize + chromaSize + index * width / 2, width / 2);
                        buffer.get(yuv, index * width / 2 + lumaSize, width / 2);
                    }
                } else {
                    // The whole padded frame is read at once, stride*height*3/2 bytes, e.g. 126720
                    // for width 330 (stride 352) and height 240; the buffer's capacity must cover
                    // it.
                    byte[] source = new byte[capacity];
                    if (source == null) {
                        return null;
                    }
                    buffer.get(source, 0, stride * height * 3 / 2);
                    int sourceLumaSize = stride * height;
                    // Copies each luma row without its padding, width bytes out of every stride.
                    for (int row = 0; row < height; row++) {
                        System.arraycopy(source, row * stride, yuv, row * width, width);
                    }
                    // Same split of each chroma row as the unpadded case, but the halves start at
                    // 0 and stride/2 of a stride-wide row.
                    for (; index < height / 2; index++) {
                        System.arraycopy(source, index * stride + sourceLumaSize + stride / 2, yuv,
                                index * width / 2 + lumaSize, width / 2);
                        System.arraycopy(source, index * stride + sourceLumaSize, yuv,
                                lumaSize + chromaSize + index * width / 2, width / 2);
                    }
                }
                int[] pixels = new int[width * height];
                if (pixels == null) {
                    bitmap = null;
                } else {
                    yuv420ToRgb565(yuv, width, height, pixels);
                    bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.RGB_565);
                }
            }
        } else {
            // Same RGB565 unpacking as getMediaInfo, reading from the buffer's current position,
            // which getSnapshot sets to 0.
            int[] pixels = new int[width * height];
            for (; index < width * height; index++) {
                byte low = buffer.get();
                byte high = buffer.get();
                pixels[index] = (low & 0x1f) << 3 | (((high & 7) << 3 | (low & 0xe0) >> 5) << 10 | (high & 0xf8) << 16);
            }
            bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.RGB_565);
        }
        return bitmap;
    }

    // Converts planar YUV 4:2:0 data into RGB565 packed pixels, two pixels per step.
    private void yuv420ToRgb565(byte[] data, int width, int height, int[] out) {
        // U follows the width*height luma bytes and V follows the quarter-size U plane, so for
        // 320x240 U starts at 76800 and V at 96000.
        int uIndex = width * height;
        int yIndex = 0;
        int vIndex = uIndex + width * height / 4;
        int outIndex = 0;
        for (int row = 0; row < height; row++) {
            int col = 0;
            while (col < width / 2) {
                int secondY = yIndex + 1;
                int y0 = data[yIndex] & 0xff;
                yIndex = secondY + 1;
                int y1 = data[secondY] & 0xff;
                int nextV = vIndex + 1;
                int v = (data[vIndex] & 0xff) - 128;
                int nextU = uIndex + 1;
                int u = (data[uIndex] & 0xff) - 128;
                // Integer BT.601-style conversion with coefficients scaled by 256: 454, 88, 183
                // and 359 stand for about 1.773, 0.344, 0.715 and 1.402. Example: Y 100 with V
                // byte 178 (v = 50) gives red 100 + (50*359>>8) = 100 + 70 = 170; each channel is
                // then clamped to 0..255.
                int blue0 = (u * 454 >> 8) + y0;
                int blue0Clamped = blue0 < 0 ? 0 : blue0 > 255 ? 255 : blue0;
                int green0 = y0 - (u * 88 + v * 183 >> 8);
                int green0Clamped = green0 < 0 ? 0 : green0 > 255 ? 255 : green0;
                int red0 = (v * 359 >> 8) + y0;
                if (red0 < 0) {
                    red0 = 0;
                } else if (red0 > 255) {
                    red0 = 255;
                }
                int nextOut = outIndex + 1;
                // Keeps the top 5 bits of red and blue and 6 of green in the same int layout as
                // the RGB565 unpacking above; both pixels of the pair share one U and one V
                // sample.
                out[outIndex] = (red0 & 0xf8) << 16 | ((green0Clamped & 0xfc) << 8 | blue0Clamped & 0xf8);
                int blue1 = (u * 454 >> 8) + y1;
                int green1 = y1 - (u * 88 + v * 183 >> 8);
                int red1 = (v * 359 >> 8) + y1;
                outIndex = nextOut + 1;
                out[nextOut] = ((red1 < 0 ? 0 : red1 > 255 ? 255 : red1) & 0xf8) << 16 | (((green1 < 0 ? 0 : green1 > 255 ? 255 : green1)
                        & 0xfc) << 8 | (blue1 < 0 ? 0 : blue1 > 255 ? 255 : blue1) & 0xf8);
                col++;
                uIndex = nextU;
                vIndex = nextV;
            }
            // chroma rows are shared by two luma rows
            if ((row & 1) == 0) {
                vIndex -= width / 2;
                uIndex -= width / 2;
            }
        }
    }

    /**
     * Returns native code's result unchanged; the path is logged first.
     */
    public int openExtSubFile(String filePath) {
        Logger.d(TAG, "cpre openExtSubFile" + filePath);
        return nativeOpenExtSubFile(filePath);
    }

    /**
     * Values outside 0 to 5 are ignored; the level reaches native code only in initNativeCore, so
     * it must be set before that call.
     */
    public static void setLogLevel(int logLevel) {
        if (logLevel >= 0 && logLevel <= 5) {
            mLogLevel = logLevel;
        }
    }

    /**
     * Sent to native code only by initNativeCore and only when positive; getBufSize returns it
     * cast to int.
     */
    public static void setBufferSize(long bufferSize) {
        mBufferSize = bufferSize;
    }

    /**
     * User agent, referer and HTTP header are copied by prepareAsync into the start headers, so
     * changes apply at the next preparation.
     */
    public static void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    /**
     * The referer is used only when the key equals "key-referer", ignoring case; any other key
     * drops it.
     */
    public static void setReferer(String refererKey, String referer) {
        mRefererKey = refererKey;
        mReferer = referer;
    }

    public static void setHttpHeader(String httpHeader) {
        mHttpHeader = httpHeader;
    }

    public static void setP2pCacheDir(String cacheDir) {
        mP2pCacheDir = cacheDir;
    }

    public static void setUseP2p(boolean useP2p) {
        mUseP2p = useP2p;
    }

    public static void setUseDiskCache(boolean useDiskCache) {
        mUseDiskCache = useDiskCache;
    }

    /**
     * A null argument throws NullPointerException when unboxed. The flag picks the argument
     * togglePause sends with command 32778: 0 when true, 1 when false.
     */
    public static void setAutoResume(Boolean autoResume) {
        mAutoResume = autoResume;
    }

    /**
     * Examples: maxRetry 3 with interval 0 stores interval 5; maxRetry 0 with interval 10 stores
     * 0; maxRetry 3 with interval 8 keeps 8. Mode and flag are stored as given.
     */
    public static void setBufferConfig(int bufferMode, boolean bufferFlag, int bufferSize, int maxRetry, int retryInterval) {
        mBufferMode = bufferMode;
        mBufferFlag = bufferFlag;
        if (bufferSize > 0) {
            mBufferSizeA = bufferSize;
        }
        mMaxRetry = maxRetry;
        mRetryInterval = retryInterval;
        if (mMaxRetry > 0 && retryInterval == 0) {
            mRetryInterval = 5;
        }
        if (mMaxRetry <= 0) {
            mRetryInterval = 0;
        }
    }

    /**
     * Builds the P2P query only when p2pIpPort is non-empty and uk and puk are non-null, and then
     * sets mP2pIsOriginal to false; otherwise parameters and address are both cleared. Values are
     * joined without URL encoding, so a null verifyInfo, md5, path or type appears as the text
     * "null".
     */
    public static void setP2pVerifyParams(String verifyInfo, String md5, int webType, String uk, String puk,
            String p2pIpPort, String path, String type) {
        mP2pIpPort = p2pIpPort;
        if (mP2pIpPort != null && !mP2pIpPort.isEmpty()) {
            if (uk != null && puk != null) {
                mP2pParams = "?verify_info=" + verifyInfo + "&md5=" + md5 + "&webtype=" + webType + "&uk=" + uk
                        + "&puk=" + puk + "&path=" + path + "&type=" + type;
                mP2pIsOriginal = false;
            } else {
                mP2pParams = null;
                mP2pIpPort = null;
                Logger.info(TAG, "setP2pParam error. P2P will not used!\n");
            }
            Logger.info(TAG, "setP2pParam:" + mP2pParams + "p2pIp =" + mP2pIpPort);
        } else {
            mP2pParams = null;
            mP2pIpPort = null;
            Logger.info(TAG, "p2pIpPort is NULL!\n");
            Logger.info(TAG, "setP2pParam=null, p2pIp=null");
        }
    }

    /**
     * Accepted shapes: type 1 with a server path, or type 2 or 5 with both server path and dlink;
     * any other combination clears parameters and address. Only a successful build sets
     * mP2pIsOriginal to true; a failed one leaves the flag as it was. extra is appended as is
     * after a final '&'.
     */
    public static void setP2pServerParams(String serverPath, int type, String dlink, String uk, String puk,
            String extra, String p2pIpPort) {
        mP2pIpPort = p2pIpPort;
        if (p2pIpPort != null && !p2pIpPort.isEmpty()) {
            if (type == 1 && serverPath != null) {
                mP2pParams = "?server_path=" + serverPath + "&uk=" + uk + "&puk=" + puk + "&" + extra;
            } else if (type != 2 && type != 5 || dlink == null || serverPath == null) {
                mP2pParams = null;
                Logger.info(TAG, "setP2pParam error. P2P will not used!\n");
            } else {
                mP2pParams = "?server_path=" + serverPath + "&dlink=" + dlink + "&uk=" + uk + "&puk=" + puk + "&"
                        + extra;
            }
            if (mP2pParams != null) {
                mP2pIsOriginal = true;
            } else {
                mP2pIpPort = null;
            }
            Logger.info(TAG, "setP2pParam:" + mP2pParams + "p2pIpPort=" + mP2pIpPort + "mP2pIsOriginal=" + mP2pIsOriginal);
        } else {
            mP2pParams = null;
            mP2pIpPort = null;
            Logger.info(TAG, "p2pIpPort is NULL!\n");
            Logger.info(TAG, "setP2pParam:null, p2pIpPort=null, mP2pIsOriginal=false");
        }
    }

    public static void setNetworkPriority(int networkPriority) {
        mNetworkPriority = networkPriority;
    }

    public static void setPlaybackInfo(String playbackInfo) {
        mPlaybackInfo = playbackInfo;
    }

    /**
     * Port and timeout stay 3 and 60 until this call.
     */
    public static void setCacheServer(String host, int port, int timeout) {
        mCacheHost = host;
        mCachePort = port;
        mCacheTimeout = timeout;
    }

    public static void setAutoRefresh(boolean autoRefresh) {
        mAutoRefresh = autoRefresh;
    }

    public static void setAudioPassthrough(boolean audioPassthrough) {
        mAudioPassthrough = audioPassthrough;
    }

    public static void setKeepSurface(boolean keepSurface) {
        mKeepSurface = keepSurface;
    }

    public static void setExtSubtitlePath(String subtitlePath) {
        mExtSubtitlePath = subtitlePath;
    }

    /**
     * Any positive flag is stored as 1, zero or negative as 0; prepareAsync adds the path to the
     * start headers when it is non-null.
     */
    public static void setFileSavePath(String filePath, int saveFlag) {
        mFileSavePath = filePath;
        mSaveFlag = ((saveFlag > 0) ? 1 : 0);
    }

    public static void setEnableLongConnection(boolean longConnection) {
        mLongConnection = longConnection;
    }

    public static void setCurrentQuality(int quality) {
        mCurrentVideoQuality = quality;
    }

    public static void setUincomParam(String uincomParam) {
        mUincomParam = uincomParam;
    }

    public static void setKeyframePath(String url, String path, String folder) {
        mKeyframeUrl = url;
        mKeyframePath = path;
        mKeyframeFolder = folder;
    }

    public static void setPreviewRange(int start, int end) {
        mCropPreviewStart = start;
        mCropPreviewEnd = end;
    }

    public static void setVideoType(boolean isPanoVideo) {
        mPanoVideo = isPanoVideo;
    }

    public static void setStatisticsVideoSdkStutter(boolean statistics) {
        mStatisticsStutter = statistics;
    }

    public static void setVideoSource(int videoSource) {
        mVideoSource = videoSource;
    }

    public static void setStatisticsVideoFrameShow(boolean statistics) {
        mStatisticsFrameShow = statistics;
    }

    public static void setAuthKeys(String accessKey, String secretKey) {
        mAuthAccessKey = accessKey;
        mAuthSecretKey = secretKey;
    }

    /**
     * Like setMuted, stored for the next start.
     */
    protected void setPlayLoop(int playLoop) {
        mPlayLoop = playLoop;
    }

    /**
     * Plays only the range at the next start.
     */
    public void previewVideo(int start, int end) {
        setPreviewRange(start, end);
    }

    public String getCurrentPlayingUrl() {
        return mCurrentUrl;
    }

    /**
     * The remote_ip entry of the last log report native code sent (callback 22), or null.
     */
    public String getRemoteIp() {
        // The entry runs from after the 10-character "remote_ip:" to the next CRLF or the end of
        // the text; "remote_ip:abc\r\nport:80" yields "abc", and text without the entry yields
        // null.
        String log = mPlaybackUrl;
        int pos = log == null ? -1 : log.indexOf("remote_ip:");
        if (pos < 0) {
            return null;
        }
        int end = log.indexOf("\r\n", pos);
        return end < 0 ? log.substring(pos + 10) : log.substring(pos + 10, end);
    }

    /**
     * Seconds, from the source's metadata; 0 without a source or metadata.
     */
    public double getDuration() {
        // Asks native code for the metadata on each call; a duration of 90500000 microseconds
        // gives 90.5.
        CBMetaData data = mDataSource == null ? null : nativeGetMetaData(mDataSource);
        return data == null ? 0 : data.getDurationUs() / 1000000.0;
    }

    /**
     * Native code takes no duration request of another type in this core, so nothing is sent.
     */
    public void requestDuration(int type) {
    }

    /**
     * The native buffer size set with setBufferSize.
     */
    public int getBufSize() {
        return (int) mBufferSize;
    }

    /**
     * Bytes a second, from the last audio and video bit rates (kbit/s) native code reported.
     */
    public int getConsumedByteSpeed() {
        // Example: 128 and 872 kbit/s give (128+872)*1000/8 = 125000 bytes a second; both values
        // are those last stored by callbacks 31 and 32.
        return (mAudioBitrate + mVideoBitrate) * 1000 / 8;
    }

    /**
     * Native code reports no local cache hits in this core.
     */
    public int getLocalFileHitNum() {
        return 0;
    }

    /**
     * Asks native code to stop loading, as stop() does while preparing.
     */
    public void stopLoading() {
        // Unlike stop, this returns at once without waiting for native code and sends no stop
        // command afterwards.
        if (mState != PlayerState.PLAYER_IDLE) {
            nativeSetStop();
        }
    }

    /**
     * This core keeps no mock cache, so there is nothing to cancel.
     */
    public void cancelMockCache() {
    }

    /**
     * Subtitle display settings: native code takes no such commands in this core, so they are
     * only kept.
     */
    public void setSubtitleVisibility(int visibility) {
        mSubtitleVisibility = visibility;
    }

    public void setSubtitleColor(int color) {
        mSubtitleColor = color;
    }

    public void setSubtitleFontScale(int scale) {
        mSubtitleFontScale = scale;
    }

    public void setSubtitleAlignMethod(int alignMethod) {
        mSubtitleAlign = alignMethod;
    }

    /**
     * Values other than 0 to 3 are ignored. Set it before setSurface, which picks the GLES version
     * and texture path from it.
     */
    public void setRenderMode(int mode) {
        if ((mode == 0) || (mode == 1) || (mode == 2) || (mode == 3)) {
            mRenderMode = mode;
        }
    }

    public static int getRenderMode() {
        return mRenderMode;
    }

    /**
     * Applied to the surface at once only while prepared; setSurface applies the stored mode to
     * any later surface.
     */
    public void setDisplayMode(int mode) {
        if ((mode == 1) || (mode == 2)) {
            this.mDisplayMode = mode;
        } else {
            this.mDisplayMode = 2;
        }

        if ((mState == PlayerState.PLAYER_PREPARED) && (mSurface != null)) {
            mSurface.setDisplayMode(this.mDisplayMode);
        }
    }

    /**
     * A null surface is ignored and keeps the current one. The GLES version (1 when mGL20Support
     * is true, else 0) goes to native code only on the texture path. When the player is past IDLE
     * on SDK below 16 or in render mode 1, a SurfaceInitTask thread sets the new surface up for
     * the running playback.
     */
    public void setSurface(CyberPlayerSurface sur) {
        if (sur != null) {
            if ((Build.VERSION.SDK_INT < 16) || (mRenderMode == 1) || (mRenderMode == 0)) {
                boolean mGL20Support = sur.mGL20Support;
                if (mGL20Support == true) {
                    nativeSetGlesVersion(1);
                } else {
                    nativeSetGlesVersion(0);
                }

                Logger.d(TAG, "glver" + mGL20Support);
            }
            mSurface = sur;
            if (mSurface != null) {
                if (mSurfaceHolder != null) {
                    mSurfaceHolder.removeCallback(mSurfaceCallback);
                }

                mSurfaceHolder = mSurface.getHolder();
                mSurfaceHolder.addCallback(mSurfaceCallback);
                mSurface.setDisplayMode(mDisplayMode);

                if (((Build.VERSION.SDK_INT < 16) || (mRenderMode == 1))
                        && (mState != PlayerState.PLAYER_IDLE)) {
                    SurfaceInitTask task = new SurfaceInitTask(this);
                    new Thread(task).start();
                }
            } else {
                mSurfaceHolder = null;
            }
        }
    }

    public void setDataSource(String path) {
        mDataSource = path;
    }

    /**
     * Event delivery resumes first, so reports from the new start reach listeners. Only IDLE
     * starts anything; in any other state nothing else happens. The state becomes PREPARING before
     * the thread starts, so a quick callback 11 or 5 from that thread is not overwritten by it.
     */
    public void prepareAsync() {
        Logger.info(TAG, "prepare async begin");
        mInCreatingSurface = false;
        synchronized (mPauseLock) {
            mHandlerPaused = false;
            mPauseLock.notify();
        }

        if (mState == PlayerState.PLAYER_IDLE) {
            if (mPrepareThread != null) {
                throw new IllegalStateException("player status is idle, but the thread is running");
            }

            mHeaders.put("path", mDataSource);
            mHeaders.put("User-Agent", mUserAgent);
            // Optional keys are removed before being re-added so values from an earlier
            // preparation do not leak into this one.
            mHeaders.remove("Referer");
            mHeaders.remove("http-header");
            if (mRefererKey != null) {
                if (mRefererKey.equalsIgnoreCase("key-referer")) {
                    mHeaders.put("Referer", mReferer);
                }
            }

            if (mHttpHeader != null) {
                mHeaders.put("http-header", mHttpHeader);
            }

            Logger.info(TAG, "mExtSubtitleFile=" + mExtSubtitlePath);
            if (mExtSubtitlePath != null) {
                mHeaders.put("subfile", mExtSubtitlePath);
            } else {
                mHeaders.remove("subfile");
            }

            Logger.info(TAG, "mFileSavePath=" + mFileSavePath);
            if (mFileSavePath != null) {
                mHeaders.put("savepath", mFileSavePath);
            } else {
                mHeaders.remove("savepath");
            }

            mLastActionTime = -1;
            // PlayerStartTask runs on a thread named "SDLThread" with the shared header map;
            // joinPrepareThread waits for it.
            mPrepareThread = new Thread(new PlayerStartTask(this, mHeaders), "SDLThread");
            mState = PlayerState.PLAYER_PREPARING;
            mPrepareThread.start();
            Logger.info(TAG, "main thread start" + mState);
            mNetworkType = NetworkUtils.getNetworkType(mNativeContext);
            Logger.info(TAG, "Current network type: " + mNetworkType);
        }
        Logger.info(TAG, "prepare async end");
    }

    /**
     * Sends command 32778 with 0 only when prepared and not already playing; the playing flag
     * changes only when native code reports back through callbacks 4 or 13.
     */
    public void start3() {
        if ((mState == PlayerState.PLAYER_PREPARED) && !isPlaying()) {
            onNativeMsgSend(32778, 0);
            mLastActionTime = System.currentTimeMillis();
            if (MediaIdUtils.checkDataSource(mDataSource)) {
                Logger.e(TAG, "CMD_START mNativeContext : " + mNativeContext);
            }
        }
    }

    /**
     * In PREPARING the caller blocks with no timeout until callback 11 notifies
     * mPrepareNotifyLock, then sends command 32779 with 2, the same command used when already
     * prepared. The state is checked again inside the lock because callback 11 sets NATIVEPREPARED
     * before taking it.
     */
    public void stop() {
        Logger.verbose(TAG, "enter stop");
        if (mState == PlayerState.PLAYER_IDLE) {
            return;
        }

        // While preparing, ask the native side to stop and wait until it has done so.
        if (mState == PlayerState.PLAYER_PREPARING) {
            synchronized (mPrepareNotifyLock) {
                if (mState != PlayerState.PLAYER_PREPARING) {
                    return;
                }
                try {
                    nativeSetStop();
                    mPrepareNotifyLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            onNativeMsgSend(32779, 2);
        } else if ((mState == PlayerState.PLAYER_NATIVEPREPARED) || (mState == PlayerState.PLAYER_PREPARED)) {
            onNativeMsgSend(32779, 2);
        }
    }

    /**
     * Sends the same command 32778 as start3, but only while playing, with argument 0 or 1
     * depending on setAutoResume.
     */
    public void togglePause() {
        if ((mState == PlayerState.PLAYER_PREPARED) && isPlaying()) {
            if (mAutoResume) {
                onNativeMsgSend(32778, 0);
            } else {
                onNativeMsgSend(32778, 1);
            }
        }
    }

    /**
     * Sends command 32774 and waits up to 1000 ms for callback 2; outside PREPARED it returns 0
     * without asking. After a timeout, or if the reply came before the wait began, it returns the
     * last stored width, which callbacks 12 and 15 also keep current.
     */
    public int getVideoWidth() {
        int result = 0;

        if (mState == PlayerState.PLAYER_PREPARED) {
            onNativeMsgSend(32774, 0);
            synchronized (mVideoWidthLock) {
                try {
                    mVideoWidthLock.wait(1000);
                    result = mVideoWidthValue;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Native code pushes this through callback 36; no request is sent.
     */
    public int getCachePercent() {
        return mBufferPercent;
    }

    /**
     * Same exchange as getVideoWidth, with command 32773 and callback 3.
     */
    public int getVideoHeight() {
        int result = 0;

        if (mState == PlayerState.PLAYER_PREPARED) {
            onNativeMsgSend(32773, 0);
            synchronized (mVideoHeightLock) {
                try {
                    mVideoHeightLock.wait(1000);
                    result = mVideoHeightValue;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * These track and delay commands are sent only while prepared; in other states the value is
     * dropped rather than stored for later.
     */
    public void setAudioTrack(int av_type) {
        if (mState == PlayerState.PLAYER_PREPARED) {
            onNativeMsgSend(32793, av_type);
        }
    }

    public void setSubtitleTrack(int av_type) {
        if (mState == PlayerState.PLAYER_PREPARED) {
            onNativeMsgSend(32794, av_type);
        }
    }

    public void setEqualizer(int av_type) {
        if (mState == PlayerState.PLAYER_PREPARED) {
            onNativeMsgSend(32795, av_type);
        }
    }

    public void setAudioDelay(int av_type) {
        if (mState == PlayerState.PLAYER_PREPARED) {
            onNativeMsgSend(32796, av_type);
        }
    }

    public void setSubtitleDelay(int av_type) {
        if (mState == PlayerState.PLAYER_PREPARED) {
            onNativeMsgSend(32797, av_type);
        }
    }

    public void switchAudioTrack() {
        if (mState == PlayerState.PLAYER_PREPARED) {
            onNativeMsgSend(32792, 1);
        }
    }

    /**
     * The flag counts only while prepared, so any other state reports false.
     */
    public boolean isPlaying() {
        boolean result = false;

        if (mState == PlayerState.PLAYER_PREPARED) {
            result = mIsPlaying;
        }
        return result;
    }

    /**
     * Seconds become whole milliseconds by truncation, so 12.3456 gives 12345; values beyond about
     * 596 hours saturate at Integer.MAX_VALUE in the cast.
     */
    public void seekTo(double seconds) {
        if (mState == PlayerState.PLAYER_PREPARED) {
            if (mFfmpegPlayer != null) {
                isQiyiM3u8Url(mDataSource);
            }
            onNativeMsgSend(32789, (int) (1000.0 * seconds));
        }
    }

    /**
     * Waits for callback 0 only while playing; when paused it returns the last stored position at
     * once. 83250 ms is returned as 83.25.
     */
    public double getCurrentPosition() {
        double result = 0;

        if (mState == PlayerState.PLAYER_PREPARED) {
            onNativeMsgSend(32771, 0);
            synchronized (mPositionLock) {
                try {
                    if (isPlaying()) {
                        mPositionLock.wait(1000);
                    }
                    result = mCurrentTimeMs * 1.0 / 1000.0;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Returns the cached metadata text when not prepared, and after a timeout or interrupt the
     * text as it then stands.
     */
    public String getStringInfo() {
        String info = mMetadataString;

        if (mState == PlayerState.PLAYER_PREPARED) {
            onNativeMsgSend(32798, 0);
            synchronized (mLabelLock) {
                try {
                    mLabelLock.wait(1000);
                    info = mMetadataString;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    info = mMetadataString;
                }
            }
        }

        return info;
    }

    /**
     * Name stored by string callback 23, or null before that arrives.
     */
    public String getCurrentFileName() {
        if (mCurrentFileName != null) {
            return mCurrentFileName;
        }

        return null;
    }

    /**
     * Command 32799, answered by callback 31 on mBitrateLock; 0 outside PREPARED.
     */
    public int getAudioBitrate() {
        int result = 0;

        if (mState == PlayerState.PLAYER_PREPARED) {
            onNativeMsgSend(32799, 0);
            synchronized (mBitrateLock) {
                try {
                    mBitrateLock.wait(1000);
                    result = mAudioBitrate;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Command 32800; callback 32 stores mVideoBitrate and notifies mFpsLock, the object waited on
     * here.
     */
    public int getVideoBitrate() {
        int result = 0;

        if (mState == PlayerState.PLAYER_PREPARED) {
            onNativeMsgSend(32800, 0);
            synchronized (mFpsLock) {
                try {
                    mFpsLock.wait(1000);
                    result = mVideoBitrate;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Command 32801; callback 33 stores mFps and notifies mDroppedLock, and mFps is what this
     * returns.
     */
    public int getDroppedFrames() {
        int result = 0;

        if (mState == PlayerState.PLAYER_PREPARED) {
            onNativeMsgSend(32801, 0);
            synchronized (mDroppedLock) {
                try {
                    mDroppedLock.wait(1000);
                    result = mFps;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Same pattern as getCurrentPosition with command 32772 and callback 1, which clamps negative
     * values to 0.
     */
    public double getBufferedDuration() {
        double result = 0;

        if (mState == PlayerState.PLAYER_PREPARED) {
            onNativeMsgSend(32772, 0);
            synchronized (mBufferedLock) {
                try {
                    if (isPlaying()) {
                        mBufferedLock.wait(1000);
                    }
                    result = mBufferedMs * 1.0 / 1000.0;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Type 0 gives buffered seconds, type 2 the count from callback 19, and any other type -1.0.
     */
    public double getInfoByType(int type) {
        if (type == 0) {
            return getBufferedDuration();
        } else if (type == 2) {
            return mDroppedCount;
        }

        return -1.0;
    }

    public String getPlaybackInfo() {
        return mPlaybackInfo;
    }

    /**
     * Sent in any state, unlike most commands.
     */
    public void enableDebugInfo() {
        onNativeMsgSend(32810, 0);
    }

    /**
     * Two paths. When idle it quits and joins the listener thread and also resets preview size,
     * mute, volume, scale, decoder, channel and P2P cache settings. Otherwise it stops playback,
     * pauses event delivery and quits the listener thread without joining it. Both paths clear
     * playback values, the data source and mUseP2p, and recycle the surface unless
     * setKeepSurface(true) was called.
     */
    public void release() {
        // for iqiyi p2p
        if (mFfmpegPlayer != null && isQiyiM3u8Url(mDataSource) && mUseP2p) {
            FFMpegPlayer.stop(mDataSource);
        }

        if (mState == PlayerState.PLAYER_IDLE) {
            Logger.e(TAG, "player statu idle wait thread quit");
            if (mPrepareThread != null) {
                stop();
            }
            if (mEventHandler != null) {
                // Removes only queued messages whose what is 0.
                mEventHandler.removeMessages(0);
            }
            // The listener thread ends before the prepare thread is joined.
            quitListenerThread();
            joinPrepareThread();

            joinAudioThread();

            mListenerThread = null;
            mEventHandler = null;
            mPlayerHelper = null;

            mHasError = false;
            mExtSubtitlePath = null;
            mFileSavePath = null;

            // Only the constructor sets this again.
            mNativeContext = null;
            mAudioBuffer = null;
            mAudioThread = null;
            mAudioTrack = null;

            mCurrentTimeMs = 0;
            mBufferedMs = 0;
            mVideoWidthValue = 0;
            mVideoHeightValue = 0;
            mVideoBitrate = 0;
            mAudioBitrate = 0;
            mFps = 0;
            mVideoWidth = 0;
            mVideoHeight = 0;
            mDroppedCount = 0;
            mIsPlaying = false;
            mHasError = false;
            mDataSource = null;
            mHttpHeader = null;
            mExtSubtitlePath = null;
            mUseP2p = false;
            mState = PlayerState.PLAYER_IDLE;
            mLastActionTime = System.currentTimeMillis();
            if (mSurface != null) {
                if (mKeepSurface == false) {
                    mSurface.destroyVPTex();
                    mSurface.recycle();
                    mSurface = null;
                    mVpBuffer = null;
                }
            }
            mFrameData = null;
            mBufferPercent = 0;

            mP2pCachePath = null;
            mP2pCacheName = null;
            mP2pServerName = null;

            mPreviewWidth = -1;
            mPreviewHeight = -1;
            mMuted = 0;
            mVolume = 100;
            mScaleMode = 1;

            mSoftwareDecode = 0;
            mHardwareDecode = 0;
            mAudioChannels = 1;

            // Asks the VM to collect the released buffers and surface; the VM may ignore the
            // request.
            System.gc();
        } else {
            // stop() comes first, then event delivery is paused so reports produced while stopping
            // reach no listener.
            stop();

            synchronized (mPauseLock) {
                mHandlerPaused = true;
                mPauseLock.notify();
            }

            joinPrepareThread();

            joinAudioThread();

            if (mListenerThread != null) {
                mListenerThread.quit();
            }
            mEventHandler = null;
            mListenerThread = null;
            mPlayerHelper = null;
            // Only the texture path owns a texture to destroy.
            if (((Build.VERSION.SDK_INT < 16) || (mRenderMode == 1) || (mRenderMode == 0))
                    && (mSurface != null)) {
                mSurface.destroyVPTex();
            }

            mNativeContext = null;
            mAudioBuffer = null;
            mAudioThread = null;

            mAudioTrack = null;

            mCurrentTimeMs = 0;
            mBufferedMs = 0;
            mVideoWidthValue = 0;
            mVideoHeightValue = 0;
            mVideoBitrate = 0;
            mAudioBitrate = 0;
            mFps = 0;
            mVideoWidth = 0;
            mVideoHeight = 0;
            mDroppedCount = 0;
            mIsPlaying = false;
            mHasError = false;
            mDataSource = null;
            mHttpHeader = null;
            mExtSubtitlePath = null;
            mFileSavePath = null;
            mUseP2p = false;
            mState = PlayerState.PLAYER_IDLE;
            mLastActionTime = System.currentTimeMillis();
            if (mSurface != null) {
                if (mKeepSurface == false) {
                    mSurface.recycle();
                    mSurface = null;
                    mVpBuffer = null;
                }
            }
            mFrameData = null;
            mBufferPercent = 0;
            System.gc();
        }
    }

    /**
     * Unlike release, this keeps the listener thread, mEventHandler, the context and all settings;
     * it clears playback values, the data source and the subtitle and save paths, then resumes
     * event delivery. Afterwards setDataSource and prepareAsync can run again because the prepare
     * thread has been joined.
     */
    public void reset() {
        if (mState == PlayerState.PLAYER_IDLE) {
            joinPrepareThread();
        } else {
            stop();

            synchronized (mPauseLock) {
                mHandlerPaused = true;
                mPauseLock.notify();
            }

            joinPrepareThread();

            mAudioBuffer = null;
            mAudioThread = null;
            mAudioTrack = null;

            mCurrentTimeMs = 0;
            mFps = 0;
            mVideoBitrate = 0;
            mAudioBitrate = 0;
            mBufferedMs = 0;
            mIsPlaying = false;

            mDataSource = null;
            mExtSubtitlePath = null;
            mFileSavePath = null;

            mState = PlayerState.PLAYER_IDLE;

            mHandlerPaused = false;
            mLastActionTime = System.currentTimeMillis();
        }
    }

    /**
     * The looper is quit before the join, since a HandlerThread's run returns only after its
     * looper stops.
     */
    public void quitListenerThread() {
        if (mListenerThread != null) {
            try {
                mListenerThread.getLooper().quit();
                mListenerThread.quit();
                mListenerThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mListenerThread = null;
        }
    }

    /**
     * Blocks until nativeRunAudioThread returns on that thread.
     */
    public void joinAudioThread() {
        if (mAudioThread != null) {
            try {
                mAudioThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mAudioThread = null;
        }
    }

    public void joinPrepareThread() {
        if (mPrepareThread != null) {
            try {
                mPrepareThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mPrepareThread = null;
        }
    }

    public void setP2pUsedListener(P2pUsedListener listener) {
        mP2pUsedListener = listener;
    }

    public void setVideoSizeChangedListener(VideoSizeChangedListener listener) {
        mVideoSizeChangedListener = listener;
    }

    public void setPreloadListener(PreloadListener listener) {
        mPreloadListener = listener;
    }

    public void setNetworkSpeedListener(NetworkSpeedListener listener) {
        mNetworkSpeedListener = listener;
    }

    public void setStutterLogListener(StutterLogListener listener) {
        mStutterLogListener = listener;
    }

    public void setStatusChangedListener(StatusChangedListener listener) {
        mStatusChangedListener = listener;
    }

    public void setPreparedListener(PreparedListener listener) {
        mPreparedListener = listener;
    }

    public void setFirstFrameListener(FirstFrameListener listener) {
        mFirstFrameListener = listener;
    }

    public void setCompletionWithParamListener(CompletionWithParamListener listener) {
        mCompletionWithParamListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        mErrorListener = listener;
    }

    public void setInfoListener(InfoListener listener) {
        mInfoListener = listener;
    }

    public void setSeekCompleteListener(SeekCompleteListener listener) {
        mSeekCompleteListener = listener;
    }

    public void setBackupFileListener(BackupFileListener listener) {
        mBackupFileListener = listener;
    }

    public void setBufferingUpdateListener(BufferingUpdateListener listener) {
        mBufferingUpdateListener = listener;
    }

    public void setVideoTransStateListener(VideoTransStateListener listener) {
        mVideoTransStateListener = listener;
    }

    public void setCropPreviewListener(CropPreviewListener listener) {
        mCropPreviewListener = listener;
    }

    public void setKeyframeListener(KeyframeListener listener) {
        mKeyframeListener = listener;
    }

    public void setLogReportListener(LogReportListener listener) {
        mLogReportListener = listener;
    }

    public void setCompletionListener(CompletionListener listener) {
        mCompletionListener = listener;
    }

    public void setPlayingBufferCacheListener(PlayingBufferCacheListener listener) {
        mPlayingBufferCacheListener = listener;
    }

    public void setVideoCoverListener(VideoCoverListener listener) {
        mVideoCoverListener = listener;
    }

    /**
     * Copies at most one padded YUV 4:2:0 frame, stride*height*3/2 bytes, or all of mFrameData if
     * that is shorter; at 330x240 that is 352*240*3/2 = 126720. Nothing happens when either side
     * is null, and a copy that does not fit throws before writing, which the empty catch swallows,
     * leaving the destination unchanged.
     */
    void copyFrameToBuffer(ByteBuffer destBuffer) {
        if ((mFrameData == null) || (destBuffer == null)) {
            return;
        }

        int stride = (mVideoWidth + 31) >> 5 << 5;
        destBuffer.position(0);
        if (destBuffer.hasArray()) {
            byte[] dst_buf = destBuffer.array();
            int yuv420_size = stride * mVideoHeight * 3 / 2;
            try {
                int cpylen = yuv420_size > mFrameData.length ? mFrameData.length : yuv420_size;
                System.arraycopy(mFrameData, 0, dst_buf, 0, cpylen);
            } catch (Exception e) {
                ;
            }
        } else {
            // clear resets position and limit so the whole capacity can take the frame; the
            // position goes back to 0 afterwards for the reader.
            destBuffer.clear();
            int yuv420_size = stride * mVideoHeight * 3 / 2;
            try {
                int cpylen = yuv420_size > mFrameData.length ? mFrameData.length : yuv420_size;
                destBuffer.put(mFrameData, 0, cpylen);
                destBuffer.position(0);
            } catch (Exception e) {
                ;
            }
        }
    }

    /**
     * Acquires or releases the wake lock only when its held state differs from the request, so
     * repeated calls do not stack acquisitions.
     */
    private void updateWakeLock(boolean screenOn) {
        if (mWakeLock != null) {
            if (screenOn && !mWakeLock.isHeld()) {
                mWakeLock.acquire();
            } else if (!screenOn && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
        mScreenOn = screenOn;
        updateKeepScreenOn();
    }

    /**
     * The holder keeps the screen on only when both flags are true.
     */
    private void updateKeepScreenOn() {
        if (mSurfaceHolder != null) {
            mSurfaceHolder.setKeepScreenOn(mKeepScreenEnabled && mScreenOn);
        }
    }

    /**
     * The sample buffer holds channels*desiredFrames values, e.g. 2048 shorts for stereo at 1024
     * frames, and is sized before desiredFrames is raised to the device minimum. Returns that
     * buffer after starting the audio thread, or null when the track cannot be created.
     */
    public static Object audioInit(int sampleRate, boolean is16Bit, boolean isStereo, int desiredFrames) {
        int samples = (isStereo ? 2 : 1) * desiredFrames;

        int channelConfig = isStereo ? AudioFormat.CHANNEL_CONFIGURATION_STEREO : AudioFormat.CHANNEL_CONFIGURATION_MONO;
        int audioFormat = is16Bit ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
        int frameSize = (isStereo ? 2 : 1) * (is16Bit ? 2 : 1);

        if (is16Bit) {
            mAudioBuffer = new short[samples];
        } else {
            mAudioBuffer = new byte[samples];
        }

        // never go below the minimum buffer size of the device
        desiredFrames = Math.max(desiredFrames, (AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat) + frameSize - 1) / frameSize);

        try {
            mAudioTrack = new AudioTrack(
            AudioManager.STREAM_MUSIC, sampleRate, channelConfig, audioFormat,
            desiredFrames * frameSize, AudioTrack.MODE_STREAM);

            // the track can be created without an exception and still be unusable
            if (mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
                // The track is released and cleared so the write methods, which check for null, do
                // nothing.
                Logger.e(TAG, "AudioTrack uninitialized," + "sampleRate : " + sampleRate + ",audioFormat : " + audioFormat + ",channelConfig : " + channelConfig);
                mAudioTrack.release();
                mAudioTrack = null;
                return null;
            }
        } catch (UnsatisfiedLinkError err) {
            err.printStackTrace();
            return null;
        }

        audioStartThread();

        return mAudioBuffer;
    }

    /**
     * The thread plays the track, runs the native audio loop until it returns, then stops and
     * releases the track itself. Maximum priority is a scheduling hint for steady output.
     * mAudioTrack must be set before this call, as audioInit does.
     */
    public static void audioStartThread() {
        mAudioThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mAudioTrack.play();
                    nativeRunAudioThread();

                    if (mAudioTrack != null) {
                        mAudioTrack.stop();
                        mAudioTrack.release();
                        mAudioTrack = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mAudioThread.setPriority(Thread.MAX_PRIORITY);
        mAudioThread.setName("JavaAudioThread");
        mAudioThread.start();
    }

    public String getNativeVersion() {
        return nativeGetVersion();
    }

    /**
     * Called from native threads; the Message is handled later on the listener thread. Events are
     * dropped while paused or before initNativeCore creates the handler.
     */
    static void sendEvent(int event, int arg1, int arg2) {
        if ((mHandlerPaused) || (mEventHandler == null)) {
            return;
        }

        Message msg = new Message();
        msg.what = event;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        mEventHandler.sendMessage(msg);
    }

    private static void sendEventWithObject(int event, String text) {
        if ((mHandlerPaused) || (mEventHandler == null)) {
            return;
        }

        Message msg = new Message();
        msg.what = event;
        msg.obj = text;
        mEventHandler.sendMessage(msg);
    }

    // Called from native code.
    public static int receiverCoverValueCallback(String text) {
        if (mCoverHandler != null) {
            Message msg = new Message();
            msg.what = 10000;
            msg.obj = text;
            mCoverHandler.sendMessage(msg);
        }
        return 0;
    }

    // Called from native code.
    public static int ReceiverValue_callback_string(int type, int what, String text) {
        switch (what) {
            case 21: {
                synchronized (mLabelLock) {
                    // Wakes getStringInfo.
                    mMetadataString = text;
                    mLabelLock.notify();
                    return 1;
                }
            }
            case 22: {
                // getRemoteIp parses this text; event 9 tells the listener thread it arrived.
                mPlaybackUrl = text;
                sendEvent(9, type, 0);
                return 1;
            }
            case 23: {
                mCurrentFileName = text;
                return 1;
            }
            case 24: {
                mCoverInfo = text;
                sendEvent(24, type, 0);
                return 1;
            }
            case 38: {
                // A type of 0 keeps the previous playback info but still posts event 38.
                if (type != 0) {
                    mPlaybackInfo = text;
                }
                sendEvent(38, type, 0);
                return 1;
            }
            case 42: {
                sendEventWithObject(42, text);
                break;
            }
            case 45: {
                Logger.e(TAG, "PLAY_STAR_LOG--log=" + text);
                mStarLog = text;
                sendEvent(45, type, 0);
                break;
            }
            case 46: {
                mStreamInfo = text;
                sendEvent(46, type, 0);
                break;
            }
            case 47: {
                mExtraInfo = text;
                sendEvent(47, type, 0);
                break;
            }
            default: {
                break;
            }
        }

        return 0;
    }

    // Called from native code.
    public static int ReceiverValue_callback(int value, int type) {
        switch (type) {
            case 0: {
                synchronized (mPositionLock) {
                    mCurrentTimeMs = value;
                    mPositionLock.notify();
                }
                break;
            }
            case 1: {
                synchronized (mBufferedLock) {
                    mBufferedMs = value;
                    if (mBufferedMs < 0) {
                        mBufferedMs = 0;
                    }
                    mBufferedLock.notify();
                }
                break;
            }
            case 2: {
                synchronized (mVideoWidthLock) {
                    mVideoWidthValue = value;
                    mVideoWidthLock.notify();
                }
                break;
            }
            case 3: {
                synchronized (mVideoHeightLock) {
                    mVideoHeightValue = value;
                    mVideoHeightLock.notify();
                }
                break;
            }
            case 4: {
                synchronized (mStateLock) {
                    // Inverted: a value of 0 means playing.
                    mIsPlaying = (value != 0) ? false : true;
                    mStateLock.notify();
                }
                break;
            }
            case 5: {
                // PREPARED is what most commands and getters require.
                mState = PlayerState.PLAYER_PREPARED;
                sendEvent(1, 0, 0);
                break;
            }
            case 6: {
                mIsPlaying = false;
                // Cases 6 and 7 both return the player to IDLE, posting event 100 or 2 with the
                // value as argument.
                mState = PlayerState.PLAYER_IDLE;
                sendEvent(100, value, 0);
                break;
            }
            case 7: {
                mIsPlaying = false;
                mState = PlayerState.PLAYER_IDLE;
                sendEvent(2, value, 0);
                break;
            }
            case 8: {
                // Maps the value to info codes: 0 and negatives give 702, 1 gives 701, 3 gives
                // 703, and 2 or anything above 3 gives 704.
                if (value <= 1) {
                    sendEvent(200, value == 1 ? 701 : 702, 0);
                } else {
                    sendEvent(200, value == 3 ? 703 : 704, 0);
                }
                break;
            }
            case 9: {
                sendEvent(7, value, 0);
                break;
            }
            case 10: {
                sendEvent(4, 0, 0);
                break;
            }
            case 11: {
                // Set before notify so stop(), on waking, no longer sees PREPARING.
                mState = PlayerState.PLAYER_NATIVEPREPARED;
                synchronized (mPrepareNotifyLock) {
                    mPrepareNotifyLock.notify();
                }
                break;
            }
            // packed value: height in bits 0-11, width in bits 12-23, flags in bits 24-27
            case 12: {
                // Example: 0x015002D0 gives height 0x2D0 = 720, width 0x500 = 1280 and flags 1;
                // each size is limited to 4095.
                mVideoHeight = value & 0x0fff;
                mVideoWidth = (value & 0x0fff000) >> 12;
                mVideoFlags = (value & 0x0f000000) >> 24;

                // Nothing happens without a live surface, including the mirrored size values
                // below.
                if (mHasSurface == true) {
                    if (mInCreatingSurface == true) {
                        Logger.info(TAG, "ONREPORT_VPSIZE_12 sInCreatingSurface is true then break");
                        break;
                    }
                    try {
                        if (mSurface != null && mHasSurface == true) {
                            if ((Build.VERSION.SDK_INT < 16) || (mRenderMode == 1) || (mRenderMode == 0)) {
                                mSurface.destroyVPTex();
                            }

                            // Native code is detached from the old buffer before the texture or
                            // frame target is rebuilt.
                            nativeDetachVpTargetBuf();
                        }
                        if (mFrameData != null) {
                            if (!mHasSurface) {
                                break;
                            }
                            mSurface.checkShouldCreatTexture();
                        }

                        // A new texture or frame target is made only for positive sizes, and the
                        // native target is set only when the surface has a buffer.
                        if ((mSurface != null) && (mVideoWidth > 0) && (mVideoHeight > 0)) {
                            if ((Build.VERSION.SDK_INT >= 16) && (mRenderMode != 1) && (mRenderMode != 0)) {
                                mSurface.setVideoDims(mVideoWidth, mVideoHeight, mVideoFlags, mVpBuffer);
                            } else {
                                mSurface.createVPTex(mVideoWidth, mVideoHeight, mVideoFlags);
                            }

                            if (mSurface.getVPBuf() != null) {
                                nativeSetVpTargetBuf(mSurface.getVPBuf());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Lets getVideoWidth and getVideoHeight see the new size even when their
                    // request times out.
                    mVideoWidthValue = mVideoWidth;
                    mVideoHeightValue = mVideoHeight;
                }
                break;
            }
            case 13: {
                mIsPlaying = (value == 0) ? false : true;
                sendEvent(6, value, 0);
                break;
            }
            case 15: {
                // Same packing as callback 12: width in bits 12-23, height in bits 0-11, and bits
                // 24-27 passed on to updateVPTex.
                int vpwidth = (value & 0x0fff000) >> 12;
                int vpheight = value & 0x0fff;
                int vprotate = (value & 0x0f000000) >> 24;
                if ((!mHasSurface) || (vpheight < 0) || (vpheight < 0)) {
                    break;
                }

                try {
                    if (mSurface != null) {
                        // The target is rebuilt only when the frame size changes or the surface
                        // has no buffer; otherwise the existing buffer is only refreshed.
                        if ((vpwidth != mVideoWidth) || (vpheight != mVideoHeight) || (mSurface.getVPBuf() == null)) {
                            if ((Build.VERSION.SDK_INT < 16) || (mRenderMode == 1) || (mRenderMode == 0)) {
                                mSurface.destroyVPTex();
                            }
                            nativeDetachVpTargetBuf();
                            mVideoWidth = vpwidth;
                            mVideoHeight = vpheight;
                            mVideoWidthValue = mVideoWidth;
                            mVideoHeightValue = mVideoHeight;

                            if (mFrameData != null) {
                                mSurface.checkShouldCreatTexture();
                            }
                            if ((Build.VERSION.SDK_INT >= 16) && (mRenderMode != 1) && (mRenderMode != 0)) {
                                mSurface.setVideoDims(mVideoWidth, mVideoHeight, mVideoFlags, mVpBuffer);
                            } else {
                                mSurface.createVPTex(mVideoWidth, mVideoHeight, mVideoFlags);
                            }

                            // Without a buffer the frame is skipped, though the new size is
                            // already stored.
                            if (mSurface.getVPBuf() == null) {
                                break;
                            }
                            nativeSetVpTargetBuf(mSurface.getVPBuf());
                        }

                        // Modes 2 and 3 on SDK 16 and later signal a new frame; the texture path
                        // updates the texture with the bits 24-27 value.
                        if ((Build.VERSION.SDK_INT >= 16) && (mRenderMode != 1) && (mRenderMode != 0)) {
                            mSurface.onFrameUpdate();
                        } else {
                            mSurface.updateVPTex(vprotate);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 16: {
                sendEvent(3, value, 0);
                break;
            }
            // Cases 17 and 18 both post event 200, with code 850 or 851 and the value as the
            // second argument.
            case 17: {
                sendEvent(200, 850, value);
                break;
            }
            case 18:
                sendEvent(200, 851, value);
                break;
            case 19: {
                mDroppedCount = value;
                break;
            }
            case 20: {
                sendEvent(8, value, 0);
                break;
            }
            case 25: {
                sendEvent(25, value, 0);
                break;
            }
            case 30: {
                if (mSurface != null) {
                    // The angle is offset by 180, so 90 becomes 270; it is not reduced modulo 360.
                    mSurface.setRotateAngle(value + 180);
                }
                break;
            }
            case 31: {
                synchronized (mBitrateLock) {
                    mAudioBitrate = value;
                    mBitrateLock.notify();
                }
                break;
            }
            case 32: {
                synchronized (mFpsLock) {
                    mVideoBitrate = value;
                    mFpsLock.notify();
                }
                break;
            }
            case 33: {
                synchronized (mDroppedLock) {
                    mFps = value;
                    mDroppedLock.notify();
                }
                break;
            }
            case 35: {
                sendEvent(35, value, 0);
                break;
            }
            case 36: {
                // Stored without an event; getCachePercent reads it.
                mBufferPercent = value;
                break;
            }
            case 39: {
                sendEvent(39, value, 0);
                break;
            }
            case 40: {
                sendEvent(40, value, 0);
                break;
            }
            case 41: {
                sendEvent(41, value, 0);
                break;
            }
            case 43: {
                sendEvent(43, value, 0);
                break;
            }
            case 44: {
                sendEvent(44, value, 0);
                break;
            }
            default: {
                break;
            }
        }

        return 0;
    }

    /**
     * Loops until the whole buffer is written: a positive return advances the offset, 0 leads to a
     * 1 ms sleep and another try, and a negative error code drops the rest. Example: 4096 shorts
     * written as 2048 and 2048 take two passes. The calling thread is blocked until then.
     */
    public static void audioWriteShortBuffer(short[] buffer) {
        if (buffer != null && mAudioTrack != null) {
            int offset = 0;
            while (offset < buffer.length) {
                int written = mAudioTrack.write(buffer, offset, buffer.length - offset);
                if (written > 0) {
                    offset += written;
                    continue;
                }
                if (written != 0) {
                    return;
                }
                // the track is full, retry shortly
                try {
                    Thread.sleep(1L);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Same loop as audioWriteShortBuffer, for 8-bit samples.
     */
    public static void audioWriteByteBuffer(byte[] buffer) {
        if (buffer != null && mAudioTrack != null) {
            int offset = 0;
            while (offset < buffer.length) {
                int written = mAudioTrack.write(buffer, offset, buffer.length - offset);
                if (written > 0) {
                    offset += written;
                    continue;
                }
                if (written != 0) {
                    return;
                }
                // the track is full, retry shortly
                try {
                    Thread.sleep(1L);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Joins the audio thread first, which stops and releases the track on its own exit, then
     * releases any track still left. It must not run on the audio thread itself, since joining the
     * current thread never returns.
     */
    public static void audioQuit() {
        if (mAudioThread != null) {
            try {
                mAudioThread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mAudioThread = null;
        }
        if (mAudioTrack != null) {
            try {
                mAudioTrack.stop();
                mAudioTrack.release();
                mAudioTrack = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares lowercased text. True when the URL has the host fragment and ".m3u8" but no "http:"
     * (an "https:" URL passes this test), or has the host fragment, ".m3u8" and the
     * IQIYI_M3U8_LOCAL_HOST prefix; a plain "http:" URL without that prefix gives false.
     */
    final boolean isQiyiM3u8Url(String url) {
        boolean result = false;

        if (null == url) {
            return result;
        } else {
            url = url.toLowerCase();
        }

        boolean isQiyiUrl = url.contains(IQIYI_M3U8_URL_PRE);
        boolean isM3u8Url = url.contains(IQIYI_LIVE_STREAM_PRE);
        boolean isRemoteUrl = url.contains("http:");
        boolean isLocalUrl = url.contains(IQIYI_M3U8_LOCAL_HOST);

        if ((isQiyiUrl) && (isM3u8Url) && !isRemoteUrl) {
            result = true;
        } else {
            if ((isQiyiUrl) && (isLocalUrl) && isM3u8Url) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Detaches native code from the surface buffer; callbacks 12 and 15 call it before each
     * rebuild.
     */
    static native void nativeDetachVpTargetBuf();

    private native String nativeGetVersion();

    final native void nativeInitpath(int msgType, String cyberCommand, String appName, String referer, String[] platformInfo);

    private native void nativePreviewVideo(int width, int height);

    private native void nativeReqKeyframes(int samplePts, int sampleSize);

    static native void nativeRunAudioThread();

    final native void nativeSendNetworkPingResult(String ping_result);

    private native void nativeSetBufferSize(long bufSize);

    private static native void nativeSetGlesVersion(int ver);

    private native void nativeSetLogLevel(int logLevel);

    private native void nativeSetStop();

    /**
     * Gives native code the surface buffer it writes frames into, after each rebuild in callbacks
     * 12 and 15.
     */
    static native void nativeSetVpTargetBuf(ByteBuffer byteBuffer);

    /**
     * Command channel used by the playback methods; answers come back through
     * ReceiverValue_callback.
     */
    final native void onNativeMsgSend(int command, int arg);

    public native int nativeGetCover(String cmd, String sourcePath, String url, int timeinterval, String quality, String storePath);

    public native CBMetaData nativeGetMediaInfo(String localpath, int dstWidth, int dstHeight, int format, ByteBuffer imageBuf);

    public native CBMetaData nativeGetMetaData(String url);

    public native int nativeOpenExtSubFile(String filepath);

    public native int nativeStopGetCover();

}
