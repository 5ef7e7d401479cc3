/*
 * A RelativeLayout video player view that stacks a surface container, a centered progress spinner,
 * a caching message line and a subtitle layer, and drives a PlaybackController. Public calls such
 * as start, seekTo and stopPlayback mostly work through a Handler. Start posts a message that
 * builds and prepares the controller. Status and cache callbacks from the controller post messages
 * that show or hide the spinner, tear down the controller or restart polling. A self-reposting
 * poll message refreshes the attached BMediaController's progress and auto-hides it. The
 * SurfaceHolder callbacks, the handler and the public methods share playStatus, surfaceView,
 * surfaceDestroyed and the retain-last-frame flags, so a surface dropped while playback continues
 * gets rebuilt. Two extra constructors skip the player and instead wrap a CyberPlayerCore for
 * fetching video covers or reading media metadata and frame buffers.
 */
package com.baidu.cyberplayer.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.cyberplayer.subtitle.SubtitleManager;
import com.baidu.cyberplayer.subtitle.SubtitleView;
import com.baidu.cyberplayer.subtitle.utils.SubtitleErrorCallback;
import com.baidu.cyberplayer.utils.MediaIdUtils;
import com.baidu.cyberplayer.utils.VersionManager;
import com.baidu.cyberplayer.utils.Logger;
import com.baidu.cyberplayer.utils.UsageReporter;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class BVideoView extends RelativeLayout implements SurfaceHolder.Callback, View.OnClickListener,
        BMediaController.VideoViewControl, VideoCoverListener, PlaybackController.PlayerEventListener {

    /**
     * Decode modes stored by setDecodeMode. Handler message 2 prepares at once for modes 1, 2 and
     * 3, while mode 0 waits until surfaceCreated prepares it. The surface rebuild paths apply only
     * to mode 1 or to SDK below 16.
     */
    public static final int DECODE_HW = 0;
    public static final int DECODE_MHW = 2;
    public static final int DECODE_MHW_AUTO = 3;
    public static final int DECODE_SW = 1;
    public static final int MEDIA_ERROR_DISPLAY = 304;
    /**
     * getMediaInfo returns this value, 305, when the view is not in media-info mode or has no
     * media core.
     */
    public static final int MEDIA_ERROR_EIO = 305;
    public static final int MEDIA_ERROR_INVALID_INPUTFILE = 302;
    public static final int MEDIA_ERROR_IO = -1004;
    public static final int MEDIA_ERROR_MALFORMED = -1007;
    public static final int MEDIA_ERROR_MC_EXCEPTION = -2000;
    public static final int MEDIA_ERROR_MC_LOW_SYSTEM_VERSION = -2001;
    public static final int MEDIA_ERROR_MC_NOT_SUPPORT = -2002;
    public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;
    public static final int MEDIA_ERROR_NO_INPUTFILE = 301;
    public static final int MEDIA_ERROR_NO_SUPPORTED_CODEC = 303;
    public static final int MEDIA_ERROR_SERVER_DIED = 100;
    public static final int MEDIA_ERROR_TIMED_OUT = -110;
    public static final int MEDIA_ERROR_UAS_ERRORPARAM = 513;
    public static final int MEDIA_ERROR_UAS_ERR_USER_SIGN = 546;
    public static final int MEDIA_ERROR_UAS_USER_NOT_EXIT = 543;
    public static final int MEDIA_ERROR_UNKNOWN = 1;
    public static final int MEDIA_ERROR_UNSUPPORTED = -1010;
    public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_METADATA_UPDATE = 802;
    public static final int MEDIA_INFO_MOCK_BUFFERING_END = 704;
    public static final int MEDIA_INFO_MOCK_BUFFERING_START = 703;
    public static final int MEDIA_INFO_NOT_SEEKABLE = 801;
    public static final int MEDIA_INFO_PLAYING_AVDIFFERENCE = 851;
    public static final int MEDIA_INFO_PLAYING_QUALITY = 850;
    public static final int MEDIA_INFO_UNKNOWN = 1;
    public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
    public static final int SOURCE_NETDISK = 1;
    public static final int SOURCE_SNS = 2;
    public static final int SOURCE_LIVEPHOTO = 3;
    public static final int SOURCE_ENTERPRISE = 4;
    /**
     * setVideoScalingMode accepts only these two values; anything else falls back to cropping mode
     * 2, which is also the initFields default.
     */
    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT = 1;
    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING = 2;

    /**
     * Static, so building one media-info view switches the metadata getters of every BVideoView in
     * the process into media-info mode; nothing in the class sets it back to false.
     */
    public static boolean isGetMediaInfo = false;
    /**
     * Set by setAKSK and read only when message 2 builds a PlaybackController, so they must be set
     * before start to reach a controller.
     */
    static String accessKey = "";
    static String secretKey = "";
    private static final Object lock = new Object();
    /**
     * Created only by the (Context, int, int) constructor; getVideoCover and stopGetCover return
     * -1 without it.
     */
    private CyberPlayerCore coverCore;
    /**
     * Created only by the four-argument metadata constructor; getMediaInfo fills metaData from it.
     */
    private CyberPlayerCore mediaCore;
    private CBMetaData metaData;
    /**
     * Last subtitle settings pushed to the controller. Each setter skips the call and logs a
     * warning when the new value equals the stored one, so a first call with -1, 1.0 or true is
     * not sent.
     */
    private volatile boolean isShowSubtitle = true;
    private volatile int subtitlePos = -1;
    private volatile int subtitleColor = -1;
    private volatile double subtitleSize = 1.0D;
    private volatile int subtitleOffset = -1;
    /**
     * Cached so that message 2 can apply them to each newly built controller; their setters also
     * push them to a live controller.
     */
    boolean isMute = false;
    int volume = 100;
    int playLoop = 1;
    /**
     * Guards start against posting message 2 twice; it is cleared when the idle branch of message
     * 3 releases the controller and on completion.
     */
    boolean mStarted = false;
    /**
     * The pcs_error value from the most recent log report, reset to 0 at the start of each
     * onLogReport; when positive, onError substitutes it for the error code.
     */
    private int m_error_pcs = 0;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnReportVideoStutterListener mReportVideoStutterListener;
    BMediaController mMediaController;
    private TextView messageView;
    private ProgressBar progressBar;
    private TextView hintView;
    SubtitleManager subtitleManager;
    private SubtitleView subtitleView;
    private ActionReporter actionReporter;
    private boolean mNeedInit;
    private boolean mNeedFreeContext = false;
    PlaybackController playerController;
    CyberPlayerSurface surfaceView;
    RelativeLayout surfaceContainer;
    String videoPath;
    int duration;
    /**
     * onPlayStatusChanged writes this directly before it posts message 3, so handler code and
     * public methods see the newest status.
     */
    PlaybackController.PlayStatus playStatus;
    private long startTime;
    /**
     * refreshIntervalMs is the delay between message-4 polls. hideTimeoutTicks is the number of
     * polls with the controller visible before it hides: 30 ticks at 200 ms hide it after roughly
     * six seconds without touches.
     */
    int refreshIntervalMs;
    int hideTimeoutTicks;
    int idleTicks;
    /**
     * A seek requested while still idle, applied in onPrePared; only positive values take effect
     * there.
     */
    private double pendingSeekTime;
    int decodeMode;
    boolean cacheEnabled;
    private boolean layoutDone;
    private final String jarModeTag = "CyberPlayer_Used_By_JarAndSo_Mode";
    private final String reflectModeTag = "CyberPlayer_Used_By_Reflect_Mode";
    private String packageName;
    /**
     * When false, buffering never shows the spinner or the caching text.
     */
    boolean cacheInfoShown;
    /**
     * True while no surface is alive. It starts true and is toggled by surfaceCreated and
     * surfaceDestroyed; messages 9 and 10 do nothing while it is set.
     */
    boolean surfaceDestroyed;
    private OnPreparedListener preparedListener;
    private OnFirstFrameShowListener firstFrameListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnInfoListener infoListener;
    private OnBackupFileFinishListener backupFinishListener;
    private OnP2pUsedListener p2pListener;
    private OnIntoPreloadListener preloadListener;
    private OnGetKeyframeListener keyframeListener;
    private OnVideoTransStateListener transStateListener;
    private OnCropPreviewInitListener cropPreviewListener;
    private OnGetVideoCoverListener videoCoverListener;
    private OnPlayingBufferCacheListener bufferCacheListener;
    private OnNetworkSpeedListener networkSpeedListener;
    private OnCompletionWithParamListener completionParamListener;
    private OnReportLogListener reportLogListener;
    Handler handler;
    int videoScalingMode;
    /**
     * retainLastFrame keeps the old surface when playback stops. retainPending holds that value
     * while the surface is destroyed, so surfaceCreated can restore it.
     */
    boolean retainLastFrame;
    private boolean retainPending;
    Context context;

    /**
     * Resets every field to its default and creates the message handler. Each constructor calls it
     * first, before context is assigned; handler code reads context only later, when messages
     * arrive.
     */
    private void initFields() {
        this.coverCore = null;
        this.mNeedInit = true;
        this.surfaceView = null;
        this.surfaceContainer = null;
        this.progressBar = null;
        this.messageView = null;
        this.videoPath = null;
        this.duration = 0;
        this.playStatus = PlaybackController.PlayStatus.PLAYER_IDLE;
        this.startTime = System.currentTimeMillis();
        this.refreshIntervalMs = 200;
        this.hideTimeoutTicks = 30;
        this.idleTicks = 0;
        this.pendingSeekTime = 0.0D;
        this.decodeMode = 1;
        this.cacheEnabled = false;
        this.layoutDone = false;
        this.cacheInfoShown = true;
        this.surfaceDestroyed = true;
        this.preparedListener = null;
        this.firstFrameListener = null;
        this.completionListener = null;
        this.errorListener = null;
        this.infoListener = null;
        this.backupFinishListener = null;
        this.p2pListener = null;
        this.preloadListener = null;
        this.keyframeListener = null;
        this.transStateListener = null;
        this.cropPreviewListener = null;
        this.videoCoverListener = null;
        this.bufferCacheListener = null;
        this.networkSpeedListener = null;
        this.completionParamListener = null;
        this.reportLogListener = null;
        // Created with the no-argument Handler constructor, so it runs on the Looper of the thread
        // that constructs the view; all surface and child-view changes below happen there.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    // Message 2, posted by start. It builds a controller from the stored keys,
                    // path and cached settings, adds a surface if none exists, and prepares at
                    // once for decode modes 1 to 3. Mode 0 is prepared later by surfaceCreated,
                    // once the surface exists.
                    case 2:
                        if (BVideoView.this.playStatus == PlaybackController.PlayStatus.PLAYER_IDLE) {
                            BVideoView.this.playerController = new PlaybackController(BVideoView.this.context, BVideoView.accessKey, BVideoView.secretKey, BVideoView.this.videoPath, BVideoView.this.handler);
                            BVideoView.this.playerController.setEventListener(BVideoView.this);
                            BVideoView.this.playerController.setCacheEnabled(BVideoView.this.cacheEnabled);
                            BVideoView.this.playerController.setDecodeMode(BVideoView.this.decodeMode);
                            BVideoView.this.playerController.setMuted(BVideoView.this.isMute);
                            BVideoView.this.playerController.setVolume(BVideoView.this.volume);
                            BVideoView.this.playerController.setPlayLoop(BVideoView.this.playLoop);
                            // Streaming or live sources show the spinner right away, unless
                            // showCacheInfo(false) was called.
                            if ((PlaybackController.isStreamingSource(BVideoView.this.videoPath) || PlaybackController.isLiveSource(BVideoView.this.videoPath)) && BVideoView.this.cacheInfoShown) {
                                BVideoView.this.showProgressBar(true);
                            }

                            // A surface retained from the previous playback is reused instead of
                            // recreated.
                            if (BVideoView.this.surfaceView == null) {
                                BVideoView.this.surfaceView = new CyberPlayerSurface(BVideoView.this.context);
                                BVideoView.this.surfaceView.getHolder().addCallback(BVideoView.this);
                                BVideoView.this.surfaceContainer.removeAllViews();
                                BVideoView.this.surfaceContainer.addView(BVideoView.this.surfaceView, new LayoutParams(-2, -2));
                                BVideoView.this.surfaceView.setZOrderMediaOverlay(true);
                            }

                            if (BVideoView.this.decodeMode == 1 || BVideoView.this.decodeMode == 2 || BVideoView.this.decodeMode == 3) {
                                BVideoView.this.playerController.setScalingMode(BVideoView.this.videoScalingMode);
                                BVideoView.this.playerController.prepare(BVideoView.this.videoPath, BVideoView.this.surfaceView);
                            }

                            // Rewinds an attached subtitle manager to the start for the new
                            // playback.
                            BVideoView.this.seekSubtitle(0);
                        }
                        break;
                    // Message 3 is posted on every status change and reads the playStatus field
                    // rather than msg.obj. Idle removes the spinner, polling and controller, and
                    // drops the surface unless the last frame is retained. Prepared hides the
                    // spinner for network sources and restarts the message-4 poll.
                    case 3:
                        if (BVideoView.this.handler != null) {
                            if (BVideoView.this.playStatus == PlaybackController.PlayStatus.PLAYER_IDLE) {
                                BVideoView.this.showProgressBar(false);
                                BVideoView.this.showInfoView(false);
                                if (!BVideoView.this.retainLastFrame) {
                                    BVideoView.this.surfaceContainer.removeAllViews();
                                    BVideoView.this.surfaceView = null;
                                }

                                BVideoView.this.handler.removeMessages(4);
                                if (BVideoView.this.playerController != null) {
                                    BVideoView.this.playerController.release();
                                    BVideoView.this.playerController = null;
                                    // Clearing mStarted here lets start run again once the
                                    // controller is gone.
                                    BVideoView.this.mStarted = false;
                                }
                            } else if (BVideoView.this.playStatus == PlaybackController.PlayStatus.PLAYER_PREPARED) {
                                if (PlaybackController.isStreamingSource(BVideoView.this.videoPath) || PlaybackController.isLiveSource(BVideoView.this.videoPath)) {
                                    BVideoView.this.showProgressBar(false);
                                }

                                BVideoView.this.handler.removeMessages(4);
                                // Removing first keeps only one poll chain alive.
                                BVideoView.this.handler.sendEmptyMessage(4);
                            }

                            if (BVideoView.this.mMediaController != null) {
                                BVideoView.this.mMediaController.UpdateUI(BVideoView.this.playStatus);
                            }
                        }
                        break;
                    // Message 4 is the progress poll. It reposts itself every refreshIntervalMs
                    // while a controller and a media controller exist. It stops while the user
                    // drags the seek bar until message 3 or onSeekCompleted reposts it.
                    case 4:
                        if (BVideoView.this.handler != null && BVideoView.this.playerController != null && BVideoView.this.mMediaController != null) {
                            if (BVideoView.this.mMediaController.getIsDragging()) {
                                return;
                            }

                            if (!BVideoView.this.playerController.isPlaying()) {
                                // A tick is counted only while the controller is visible. Because
                                // of the post-increment, it hides on the 32nd visible tick, when
                                // the value read is 31.
                                if (BVideoView.this.mMediaController.getVisibility() == 0 && BVideoView.this.idleTicks++ > BVideoView.this.hideTimeoutTicks) {
                                    BVideoView.this.idleTicks = 0;
                                    BVideoView.this.mMediaController.hide();
                                }

                                BVideoView.this.handler.sendEmptyMessageDelayed(4, (long)BVideoView.this.refreshIntervalMs);
                            } else {
                                // While playing, the count is pre-incremented, so the controller
                                // hides on the 31st visible tick, and progress and the seek bar
                                // maximum are refreshed from the controller. A hidden controller
                                // resets the count.
                                if (BVideoView.this.mMediaController.getVisibility() == 0) {
                                    ++BVideoView.this.idleTicks;
                                    if (BVideoView.this.mMediaController.getVisibility() == 0 && BVideoView.this.idleTicks > BVideoView.this.hideTimeoutTicks) {
                                        BVideoView.this.mMediaController.hide();
                                        BVideoView.this.idleTicks = 0;
                                    }

                                    int position = (int)BVideoView.this.playerController.getPosition();
                                    BVideoView.this.updateProgress(position);
                                    // Duration is re-read each tick; message 7 also uses it to
                                    // turn a cache percent into a position.
                                    BVideoView.this.duration = (int)BVideoView.this.playerController.getDuration();
                                    BVideoView.this.mMediaController.setMax(BVideoView.this.duration);
                                    if (BVideoView.this.duration != 0) {
                                        BVideoView.this.updateProgress(position);
                                    }
                                } else {
                                    BVideoView.this.idleTicks = 0;
                                }

                                BVideoView.this.handler.sendEmptyMessageDelayed(4, (long)BVideoView.this.refreshIntervalMs);
                            }
                        }
                        break;
                    // Message 5 carries a CacheStatus in obj. CACHE_START shows both the spinner
                    // and the caching text; any other status hides them.
                    case 5:
                        if (BVideoView.this.cacheInfoShown) {
                            boolean isCaching = (PlaybackController.CacheStatus)msg.obj == PlaybackController.CacheStatus.CACHE_START;
                            BVideoView.this.showProgressBar(isCaching);
                            BVideoView.this.showInfoView(isCaching);
                        } else {
                            BVideoView.this.showProgressBar(false);
                            BVideoView.this.showInfoView(false);
                        }
                        break;
                    // Message 6 shows the buffering percent; for example, arg1 40 gives "Caching:
                    // 40%".
                    case 6:
                        BVideoView.this.setInfoText("Caching: " + msg.arg1 + "%");
                        break;
                    // Message 7 turns a percent into a seek bar position. arg1 40 with duration
                    // 300 gives 120, and updateCache adds 10, so setCache receives 130. Nothing is
                    // sent while the duration is 0.
                    case 7:
                        int cachePosition = (int)((double)msg.arg1 / 100.0D * (double)BVideoView.this.duration);
                        if (BVideoView.this.duration != 0) {
                            BVideoView.this.updateCache(cachePosition);
                        }
                        break;
                    // Message 8, posted by onCompletion, releases the subtitles on the handler
                    // thread.
                    case 8:
                        if (BVideoView.this.subtitleManager != null) {
                            BVideoView.this.subtitleManager.releaseSubtitle();
                        }
                        break;
                    default:
                        break;
                    // Message 9 rebuilds a surface that stopPlayback or onError dropped. It does
                    // so only while a surface is alive, playback continues, and SDK is below 16 or
                    // decode mode is 1, and it hands the new surface to the controller.
                    case 9:
                        if (!BVideoView.this.surfaceDestroyed && BVideoView.this.surfaceView == null && (Build.VERSION.SDK_INT < 16 || BVideoView.this.decodeMode == 1) && BVideoView.this.isPlaying()) {
                            BVideoView.this.surfaceContainer.removeAllViews();
                            BVideoView.this.surfaceView = new CyberPlayerSurface(BVideoView.this.context);
                            BVideoView.this.surfaceView.getHolder().addCallback(BVideoView.this);
                            BVideoView.this.surfaceContainer.addView(BVideoView.this.surfaceView, new LayoutParams(-2, -2));
                            BVideoView.this.playerController.setSurface(BVideoView.this.surfaceView);
                        }
                        break;
                    // Message 10 empties the surface container after stopPlayback dropped the
                    // surface, and is skipped once the surface is already destroyed.
                    case 10:
                        if (!BVideoView.this.surfaceDestroyed) {
                            BVideoView.this.surfaceContainer.removeAllViews();
                        }
                        break;
                    // Message 109 moves the seek bar to arg1; as the last case it needs no break.
                    case 109:
                        BVideoView.this.updateProgress(msg.arg1);
                }

            }
        };
        this.videoScalingMode = 2;
        this.retainLastFrame = false;
        this.retainPending = false;
    }

    /**
     * Jar-and-so mode: uses the context's own package name and reports that mode for every view
     * created.
     */
    public BVideoView(Context context) {
        super(context);
        this.initFields();
        this.context = context;
        this.packageName = context.getPackageName();
        this.initView();
        UsageReporter.reportMode("CyberPlayer_Used_By_JarAndSo_Mode");
    }

    public BVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initFields();
        this.context = context;
        this.packageName = context.getPackageName();
        this.initView();
        UsageReporter.reportMode("CyberPlayer_Used_By_JarAndSo_Mode");
    }

    /**
     * Reflect mode: the caller names the package. Its /data/data lib and files directories are set
     * as static PlaybackController paths before the mode is reported.
     */
    public BVideoView(Context context, String packageName) {
        super(context);
        this.initFields();
        this.context = context;
        this.packageName = packageName;
        this.initView();
        this.setLibraryPaths();
        UsageReporter.reportMode("CyberPlayer_Used_By_Reflect_Mode");
    }

    public BVideoView(Context context, AttributeSet attrs, String packageName) {
        super(context, attrs);
        this.initFields();
        this.context = context;
        this.packageName = packageName;
        this.initView();
        this.setLibraryPaths();
        UsageReporter.reportMode("CyberPlayer_Used_By_Reflect_Mode");
    }

    public BVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initFields();
        this.context = context;
        this.packageName = context.getPackageName();
        this.initView();
        UsageReporter.reportMode("CyberPlayer_Used_By_JarAndSo_Mode");
    }

    public BVideoView(Context context, AttributeSet attrs, int defStyle, String packageName) {
        super(context, attrs, defStyle);
        this.initFields();
        this.context = context;
        this.packageName = packageName;
        this.initView();
        this.setLibraryPaths();
        UsageReporter.reportMode("CyberPlayer_Used_By_Reflect_Mode");
    }

    /**
     * Cover-only view: no child views, context or package name are set, and width and height are
     * not used. The native core it creates serves getVideoCover.
     */
    public BVideoView(Context context, int width, int height) {
        super(context);
        this.initFields();
        this.coverCore = new CyberPlayerCore(context);
        this.coverCore.initNativeCore();
    }

    /**
     * Media-info view: loads the native libraries and, when they loaded without error, allocates a
     * frame buffer of the given size. It also switches the static isGetMediaInfo on.
     */
    public BVideoView(Context context, int width, int height, int color) {
        super(context);
        this.initFields();
        this.context = context;
        this.packageName = context.getPackageName();
        isGetMediaInfo = true;
        this.mediaCore = new CyberPlayerCore(context);
        this.mediaCore.loadNativeLibs();
        // After a native load failure no frame buffer is allocated; only a log line records it.
        if (CyberPlayerCore.mHasError) {
            Logger.info("CyberPlayerVideoView", "BVideoView MEDIA_ERROR_NATIVELIB_LOAD");
        } else {
            // Color mode is clamped: 2 becomes 1, and anything above 3 becomes 3, so 5 ends as 3.
            // Values below 2 pass through.
            if (color == 2) {
                color = 1;
            }

            if (color > 3) {
                color = 3;
            }

            this.mediaCore.initFrameBuffer(width, height, color);
            Logger.info("CyberPlayerVideoView", "BVIdeoView end, width=" + width + "height=" + height + "color=" + color);
        }
    }

    /**
     * Listener setters only store the reference. Passing null silences that callback, since
     * controller events are forwarded only while a listener is set.
     */
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        this.mOnSeekCompleteListener = listener;
    }

    public void setOnReportVideoStutterListener(OnReportVideoStutterListener listener) {
        this.mReportVideoStutterListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setOnFirstFrameShowListener(OnFirstFrameShowListener listener) {
        this.firstFrameListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.errorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        this.infoListener = listener;
    }

    public void setOnPlayingBufferCacheListener(OnPlayingBufferCacheListener listener) {
        this.bufferCacheListener = listener;
    }

    public void setOnNetworkSpeedListener(OnNetworkSpeedListener listener) {
        this.networkSpeedListener = listener;
    }

    public void setOnBackupFileFinishListener(OnBackupFileFinishListener listener) {
        this.backupFinishListener = listener;
    }

    public void setOnP2pUsedListener(OnP2pUsedListener listener) {
        this.p2pListener = listener;
    }

    public void setOnIntoPreloadListener(OnIntoPreloadListener listener) {
        this.preloadListener = listener;
    }

    public void setOnGetKeyframeListener(OnGetKeyframeListener listener) {
        this.keyframeListener = listener;
    }

    public void setOnVideoTransStateListener(OnVideoTransStateListener listener) {
        this.transStateListener = listener;
    }

    public void setOnCropPreviewInitListener(OnCropPreviewInitListener listener) {
        this.cropPreviewListener = listener;
    }

    public void setOnGetVideoCoverListener(OnGetVideoCoverListener listener) {
        this.videoCoverListener = listener;
    }

    public void setOnCompletionWithParamListener(OnCompletionWithParamListener listener) {
        this.completionParamListener = listener;
    }

    public void setOnReportLogListener(OnReportLogListener listener) {
        this.reportLogListener = listener;
    }

    /**
     * Static, so the keys apply to every view; they are read only when message 2 builds a
     * controller.
     */
    public static void setAKSK(String ak, String sk) {
        accessKey = ak;
        secretKey = sk;
    }

    public static void setNativeLibsDirectory(String dir) {
        CyberPlayer.setNativeLlibsDirectory(dir);
    }

    public static void setNativeLibsFileName(String name, String version) {
        CyberPlayer.setNativeLibsFileName(name, version);
    }

    /**
     * Read when message 2 runs and by the surface callbacks. A change after start does not reach a
     * running controller, but it does change which surface rebuild paths apply.
     */
    public void setDecodeMode(int mode) {
        this.decodeMode = mode;
    }

    public void setUserAgent(String ua) {
        CyberPlayer.setUserAgent(ua);
    }

    public void setParametKey(String key, String value) {
        CyberPlayer.setParametKey(key, value);
    }

    public void setCacheBufferSize(long size) {
        CyberPlayer.setNativeBufferSize(size);
    }

    public void setCustomHttpHeader(String header) {
        CyberPlayer.setCustomHttpHeader(header);
    }

    /**
     * Derived from the stored path alone, so it works before start.
     */
    public String GetMediaId() {
        return MediaIdUtils.getMediaId(this.videoPath);
    }

    public void setP2pCachePath(String path) {
        CyberPlayer.setP2pCachePath(path);
    }

    /**
     * The flag goes both to CyberPlayer and to PlaybackController's static setting.
     */
    public void setEnableP2p(boolean enable) {
        CyberPlayer.setEnableP2p(enable);
        PlaybackController.setP2pEnabled(enable);
    }

    public void setEnableDolby(boolean enable) {
        CyberPlayer.setEnableDolby(enable);
    }

    public void setPauseCache(Boolean pause) {
        CyberPlayer.setPauseCache(pause);
    }

    public void setUserLevel(int level, boolean support, int uploadThreshold, int uploadSpeedLimit, int cacheSize) {
        CyberPlayer.setUserLevel(level, support, uploadThreshold, uploadSpeedLimit, cacheSize);
    }

    public void setP2pParamSmooth(String url, String md5, int size, String value1, String value2, String value3, String value4, String value5) {
        CyberPlayer.setP2pParamSmooth(url, md5, size, value1, value2, value3, value4, value5);
    }

    public void setP2pParamOrigin(String origin, int size, String value1, String value2, String value3, String value4, String value5) {
        CyberPlayer.setP2pParamOrigin(origin, size, value1, value2, value3, value4, value5);
    }

    public static void setCurrentQuality(int quality) {
        CyberPlayer.setCurrentQuality(quality);
    }

    public static void setPreloadToken(String token) {
        CyberPlayer.setPreloadToken(token);
    }

    public static void setPreloadInfo(String url, int count, int length) {
        CyberPlayer.setPreloadInfo(url, count, length);
    }

    public static void setEnableHLSLocalCache(boolean enable) {
        CyberPlayer.setEnableHLSLocalCache(enable);
    }

    public static void setEnableLongConnection(boolean enable) {
        CyberPlayer.setEnableLongConnection(enable);
    }

    /**
     * Builds the app-private lib and files paths from the package name; with a null name nothing
     * is set.
     */
    private void setLibraryPaths() {
        if (this.packageName != null) {
            PlaybackController.setLibraryPath("/data/data/" + this.packageName + "/lib");
            PlaybackController.setFilesPath("/data/data/" + this.packageName + "/files");
        }

    }

    private void initView() {
        this.buildViews();
    }

    /**
     * mediaLayer fills the view. Inside it sit the wrap-content surface container, then a
     * full-width, vertically centered status layer, then a full-size SubtitleView on top. The
     * status layer holds the centered spinner and a white, horizontally centered message line, and
     * both start GONE.
     */
    private void buildViews() {
        RelativeLayout mediaLayer = new RelativeLayout(this.context);
        this.addView(mediaLayer, new LayoutParams(-1, -1));
        this.surfaceContainer = new RelativeLayout(this.context);
        LayoutParams surfaceParams = new LayoutParams(-2, -2);
        mediaLayer.addView(this.surfaceContainer, surfaceParams);
        RelativeLayout statusLayer = new RelativeLayout(this.context);
        LayoutParams layerParams = new LayoutParams(-1, -2);
        layerParams.addRule(15);
        mediaLayer.addView(statusLayer, layerParams);
        layerParams = new LayoutParams(-2, -2);
        layerParams.addRule(13);
        this.progressBar = new ProgressBar(this.context);
        this.progressBar.setMax(100);
        this.progressBar.setProgress(10);
        this.progressBar.setSecondaryProgress(100);
        this.progressBar.setVisibility(8);
        statusLayer.addView(this.progressBar, layerParams);
        LayoutParams messageParams = new LayoutParams(-1, -2);
        messageParams.addRule(15);
        messageParams.addRule(9);
        this.messageView = new TextView(this.context);
        this.messageView.setTextColor(-1);
        this.messageView.setVisibility(8);
        this.messageView.setGravity(1);
        statusLayer.addView(this.messageView, messageParams);
        this.subtitleView = new SubtitleView(this.context);
        LayoutParams subtitleParams = new LayoutParams(-1, -1);
        mediaLayer.addView(this.subtitleView, subtitleParams);
    }

    private void setInfoText(String msg) {
        this.messageView.setText(msg);
    }

    /**
     * Changes visibility only when it would actually change, toggling between GONE and VISIBLE;
     * showInfoView below does the same for the message line.
     */
    private void showProgressBar(boolean show) {
        if (show) {
            if (this.progressBar.getVisibility() == 8) {
                this.progressBar.setVisibility(0);
            }
        } else if (this.progressBar.getVisibility() == 0) {
            this.progressBar.setVisibility(8);
        }

    }

    private void showInfoView(boolean show) {
        if (show) {
            if (this.messageView.getVisibility() == 8) {
                this.messageView.setVisibility(0);
            }
        } else if (this.messageView.getVisibility() == 0) {
            this.messageView.setVisibility(8);
        }

    }

    public void setLogLevel(int level) {
        CyberPlayer.setLogLevel(level);
    }

    /**
     * Stored locally for the surface logic and sent to CyberPlayer. surfaceDestroyed later clears
     * both and parks the value in retainPending.
     */
    public void setRetainLastFrame(boolean retainLastFrame) {
        this.retainLastFrame = retainLastFrame;
        CyberPlayer.setRetainLastFrame(retainLastFrame);
    }

    /**
     * Takes effect on the next start; a running controller keeps its path.
     */
    public void setVideoPath(String path) {
        this.videoPath = path;
    }

    public void showCacheInfo(boolean show) {
        this.cacheInfoShown = show;
    }

    public void setVideoScalingMode(int mode) {
        if (mode == VIDEO_SCALING_MODE_SCALE_TO_FIT || mode == VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING) {
            this.videoScalingMode = mode;
        } else {
            this.videoScalingMode = VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING;
        }

        // A controller exists once the status leaves idle, so the new mode is applied live;
        // otherwise message 2 applies it.
        if (this.playStatus != PlaybackController.PlayStatus.PLAYER_IDLE) {
            this.playerController.setScalingMode(this.videoScalingMode);
        }

    }

    @Override
    public void start() {
        // Runs only from idle, and only once until release or completion clears mStarted. Dropping
        // retainPending keeps an old value from restoring retention at the next surfaceCreated.
        if (this.playStatus == PlaybackController.PlayStatus.PLAYER_IDLE && !this.mStarted) {
            this.retainPending = false;
            this.handler.sendEmptyMessage(2);
            this.mStarted = true;
        }

    }

    @Override
    public void pause() {
        if (this.playerController != null) {
            this.playerController.pause();
        }

    }

    @Override
    public void resume() {
        if (this.playerController != null) {
            // If stopPlayback or onError dropped the surface, a new one is built and given to the
            // controller before resuming; this happens only on SDK below 16 or in decode mode 1.
            if (this.surfaceView == null && (Build.VERSION.SDK_INT < 16 || this.decodeMode == 1)) {
                this.surfaceContainer.removeAllViews();
                this.surfaceView = new CyberPlayerSurface(this.context);
                this.surfaceView.getHolder().addCallback(this);
                this.surfaceContainer.addView(this.surfaceView, new LayoutParams(-2, -2));
                this.playerController.setSurface(this.surfaceView);
            }

            this.playerController.resume();
        }

    }

    public void stopPlayback() {
        Logger.debug("CyberPlayerVideoView", "STOP_PLAY--stopPlayback start");
        // The hit count is read before stop, while the controller can still be asked.
        this.reportLocalHits();
        if (this.playerController != null) {
            this.playerController.stop();
        }

        this.retainPending = false;
        // Without retention the surface reference is dropped, and message 10 empties the container
        // if a surface is still alive.
        if (!this.retainLastFrame) {
            Logger.debug("CyberPlayerVideoView", "STOP_PLAY--mRetainLastFrame is false");
            Logger.debug("CyberPlayerVideoView", "STOP_PLAY--set mMediaSurface to null");
            this.surfaceView = null;
            if (!this.surfaceDestroyed && this.handler != null) {
                this.handler.sendEmptyMessage(10);
            }
        }

        Logger.debug("CyberPlayerVideoView", "STOP_PLAY--stopPlayback end");
    }

    /**
     * Before preparation the seek is parked in pendingSeekTime for onPrePared. Otherwise polling
     * stops until onSeekCompleted reposts it. The subtitle manager receives the value times 1000,
     * so 12.5 becomes 12500.
     */
    @Override
    public void seekTo(double msec) {
        if (this.playStatus == PlaybackController.PlayStatus.PLAYER_IDLE) {
            this.pendingSeekTime = msec;
        } else if (this.playerController != null) {
            this.handler.removeMessages(4);
            this.playerController.seek(msec);
        }

        this.seekSubtitle((int)(1000.0D * msec));
    }

    public int getDuration() {
        int time = 0;
        // In media-info mode the metadata duration is returned, which needs an earlier
        // getMediaInfo; without a media core the result is 0.
        if (!isGetMediaInfo) {
            if (this.playerController != null) {
                time = (int)this.playerController.getDuration();
            }
        } else if (this.mediaCore != null) {
            time = this.metaData.getDurationUs();
        }

        return time;
    }

    public int getDuration(int type) {
        int time = 0;
        // Always asks the controller, whatever the media-info mode.
        if (this.playerController != null) {
            time = (int)this.playerController.getDuration(type);
        }

        return time;
    }

    public String getNativeVersion() {
        return this.playerController != null ? this.playerController.getNativeVersion() : null;
    }

    public String getVideoSdkVersion() {
        return VersionManager.getInstance().getCurrentVersion();
    }

    @Override
    public int getCurrentPosition() {
        int time = 0;
        if (this.playerController != null) {
            time = (int)this.playerController.getPosition();
        }

        return time;
    }

    public long getCurrentPositionInMsec() {
        long time = 0L;
        if (this.playerController != null) {
            // Scales the controller position by 1000 before truncating; a position of 3.2567 gives
            // 3256.
            time = (long)(this.playerController.getPosition() * 1000.0D);
        }

        return time;
    }

    public String getCurrentPlayingUrl() {
        return this.playerController != null ? this.playerController.getPlayingUrl() : null;
    }

    public String getRemoteIP() {
        return this.playerController != null ? this.playerController.getRemoteIp() : null;
    }

    private void updateProgress(int progress) {
        if (this.mMediaController != null) {
            this.mMediaController.setProgress(progress);
        }

    }

    /**
     * Adds a fixed 10 to the cache position before passing it on; message 7 is its only caller.
     */
    private void updateCache(int cache) {
        if (this.mMediaController != null) {
            this.mMediaController.setCache(cache + 10);
        }

    }

    /**
     * Any touch, even one a child consumes, restarts the auto-hide count.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        this.idleTicks = 0;
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Each ACTION_DOWN toggles the media controller. Returning false means later events of the
     * same gesture are not delivered to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == 0 && this.mMediaController != null) {
            if (this.mMediaController.getVisibility() == 0) {
                this.mMediaController.hide();
            } else {
                this.mMediaController.show();
            }
        }

        super.onTouchEvent(event);
        return false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Same rebuild check as surfaceCreated, so a size change while the surface reference is
        // dropped also posts message 9.
        if (!this.surfaceDestroyed && this.surfaceView == null && (Build.VERSION.SDK_INT < 16 || this.decodeMode == 1) && this.handler != null) {
            this.handler.sendEmptyMessage(9);
        }

    }

    /**
     * Restores retention parked by surfaceDestroyed and marks the surface alive. It then prepares
     * decode mode 0, which message 2 skipped, and posts message 9 if the surface reference was
     * dropped.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (this.retainPending) {
            this.retainLastFrame = this.retainPending;
            CyberPlayer.setRetainLastFrame(true);
        }

        this.surfaceDestroyed = false;
        if (this.playStatus == PlaybackController.PlayStatus.PLAYER_IDLE && this.decodeMode == 0 && this.playerController != null) {
            this.playerController.setScalingMode(this.videoScalingMode);
            this.playerController.prepare(this.videoPath, this.surfaceView);
        }

        if (this.surfaceView != null) {
            this.surfaceView.setZOrderMediaOverlay(true);
        }

        if (!this.surfaceDestroyed && this.surfaceView == null && (Build.VERSION.SDK_INT < 16 || this.decodeMode == 1) && this.handler != null) {
            this.handler.sendEmptyMessage(9);
        }

    }

    /**
     * Parks retention in retainPending and turns it off, locally and in CyberPlayer, while no
     * surface exists; a stop in that window therefore drops the surface reference.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.surfaceDestroyed = true;
        this.retainPending = this.retainLastFrame;
        this.retainLastFrame = false;
        CyberPlayer.setRetainLastFrame(false);
        int sdkVersion = Build.VERSION.SDK_INT;
    }

    /**
     * The controller calls this. The status is stored before posting, so the handler reads the
     * latest one even when several changes queue up.
     */
    @Override
    public void onPlayStatusChanged(PlaybackController.PlayStatus status, int whatMsg, int extra) {
        this.playStatus = status;
        if (this.handler != null) {
            Message msg = new Message();
            msg.what = 3;
            msg.obj = status;
            this.handler.sendMessage(msg);
        }

    }

    @Override
    public void onCacheStatusChanged(PlaybackController.CacheStatus status) {
        // Forwarded only through message 5, so the view changes run on the handler thread.
        if (this.handler != null) {
            Message msg = new Message();
            msg.what = 5;
            msg.obj = status;
            this.handler.sendMessage(msg);
        }

    }

    @Override
    public void onCachingUpdate(int progress) {
    }

    /**
     * Updates the caching text through message 6, and also calls the listener directly on the
     * calling thread.
     */
    @Override
    public void onPlayingBufferCache(int percent) {
        if (this.handler != null) {
            Message msg = new Message();
            msg.what = 6;
            msg.arg1 = percent;
            this.handler.sendMessage(msg);
        }

        if (this.bufferCacheListener != null) {
            this.bufferCacheListener.onPlayingBufferCache(percent);
        }

    }

    @Override
    public void onNetworkSpeedUpdate(int speed) {
        if (this.networkSpeedListener != null) {
            this.networkSpeedListener.onNetworkSpeedUpdate(speed);
        }

    }

    @Override
    public void onBackupFileFinish(int status) {
        if (this.backupFinishListener != null) {
            this.backupFinishListener.onBackupFileFinish(status);
        }

    }

    @Override
    public void onP2pUsed(int p2p) {
        if (this.p2pListener != null) {
            this.p2pListener.onP2pUsed(p2p);
        }

    }

    @Override
    public void onIntoPreload(int preload) {
        if (this.preloadListener != null) {
            this.preloadListener.onIntoPreload(preload);
        }

    }

    @Override
    public void onGetKeyframe(String result) {
        if (this.keyframeListener != null) {
            this.keyframeListener.onGetKeyframe(result);
        }

    }

    @Override
    public void onVideoTransState(int result) {
        if (this.transStateListener != null) {
            this.transStateListener.onVideoTransState(result);
        }

    }

    @Override
    public void onCropPreviewInit(int result) {
        if (this.cropPreviewListener != null) {
            this.cropPreviewListener.onCropPreviewInit(result);
        }

    }

    @Override
    public void onPreloadProgress(int progress) {
        if (this.preloadListener != null) {
            this.preloadListener.onPreloadProgress(progress);
        }

    }

    @Override
    public void onPreloadTimeout() {
        if (this.preloadListener != null) {
            this.preloadListener.onPreloadTimeout();
        }

    }

    @Override
    public void onPreloadLoopTimes(int times) {
        if (this.preloadListener != null) {
            this.preloadListener.onPreloadLoopTimes(times);
        }

    }

    /**
     * Sends a JSON object with local_hit_num only when the controller reports at least one hit; a
     * JSON failure sends null instead.
     */
    private void reportLocalHits() {
        if (this.playerController != null) {
            int hits = this.playerController.getLocalHitCount();
            if (hits > 0) {
                JSONObject param = new JSONObject();

                try {
                    param.put("local_hit_num", hits);
                } catch (JSONException e) {
                    param = null;
                    Logger.debug("CyberPlayerVideoView", "error:" + e.getMessage());
                }

                if (this.reportLogListener != null) {
                    this.reportLogListener.onReportLog(param);
                }
            }
        }

    }

    // Picks the "key:value\r\n" entries out of the native log report into a JSON object.
    @Override
    public void onLogReport(String log) {
        JSONObject param = new JSONObject();
        this.m_error_pcs = 0;

        try {
            // The text before the first CRLF becomes url, but only when it is non-empty; a CRLF at
            // position 0 is skipped.
            int pos = log.indexOf("\r\n");
            int end;
            if (pos > 0) {
                param.put("url", log.substring(0, pos));
            }

            // Each value starts right after its key, at an offset equal to the key's length, and
            // ends at the next CRLF, so "http_code:404\r\n" yields "404". A key with no CRLF after
            // it makes substring throw, and the catch below then sends null.
            pos = log.indexOf("remote_ip:");
            if (pos >= 0) {
                end = log.indexOf("\r\n", pos);
                param.put("remote_ip", log.substring(pos + 10, end));
            }

            pos = log.indexOf("x-bs-request-id:");
            if (pos >= 0) {
                end = log.indexOf("\r\n", pos);
                param.put("x-bs-request-id", log.substring(pos + 16, end));
            }

            pos = log.indexOf("x-pcs-request-id:");
            if (pos >= 0) {
                end = log.indexOf("\r\n", pos);
                param.put("x-pcs-request-id", log.substring(pos + 17, end));
            }

            pos = log.indexOf("net_error:");
            if (pos >= 0) {
                end = log.indexOf("\r\n", pos);
                param.put("net_error", log.substring(pos + 10, end));
            }

            pos = log.indexOf("http_code:");
            if (pos >= 0) {
                end = log.indexOf("\r\n", pos);
                param.put("http_code", log.substring(pos + 10, end));
            }

            pos = log.indexOf("socket_open_spend:");
            if (pos >= 0) {
                end = log.indexOf("\r\n", pos);
                param.put("socket_open_spend", log.substring(pos + 18, end));
            }

            pos = log.indexOf("pcs_error:");
            if (pos >= 0) {
                end = log.indexOf("\r\n", pos);
                param.put("pcs_error", log.substring(pos + 10, end));
                // Also parsed as an int for onError. A non-numeric value throws, the whole report
                // becomes null, and m_error_pcs stays 0.
                this.m_error_pcs = Integer.parseInt(log.substring(pos + 10, end));
            }

            pos = log.indexOf("retry:");
            if (pos >= 0) {
                end = log.indexOf("\r\n", pos);
                param.put("retry", log.substring(pos + 6, end));
            }

            pos = log.indexOf("real_transcode:");
            if (pos >= 0) {
                end = log.indexOf("\r\n", pos);
                param.put("real_transcode", log.substring(pos + 15, end));
            }

            pos = log.indexOf("reconnect:");
            if (pos >= 0) {
                end = log.indexOf("\r\n", pos);
                param.put("reconnect", log.substring(pos + 10, end));
            }

            pos = log.indexOf("start_time:");
            if (pos >= 0) {
                end = log.indexOf("\r\n", pos);
                param.put("start_time", log.substring(pos + 11, end));
            }

            pos = log.indexOf("play_time:");
            if (pos >= 0) {
                end = log.indexOf("\r\n", pos);
                param.put("play_time", log.substring(pos + 10, end));
            }
        } catch (JSONException e) {
            param = null;
            Logger.debug("CyberPlayerVideoView", "error:" + e.getMessage());
        } catch (Exception e) {
            param = null;
            Logger.debug("CyberPlayerVideoView", "error:" + e.getMessage());
        }

        if (this.reportLogListener != null) {
            this.reportLogListener.onReportLog(param);
        }

    }

    @Override
    public void onReportVideoSutterLog(String log) {
        // The log line is written only when a stutter listener is set.
        if (this.mReportVideoStutterListener != null) {
            this.mReportVideoStutterListener.onReportVideoStutterLog(log);
            this.logLongMessage("CyberPlayerVideoView", "video_stutter_info_jar bvideoview:--  " + log + " -- end");
        }

    }

    // Logs a long message in chunks of 3000 characters, at most 100 chunks.
    private void logLongMessage(String tag, String message) {
        // For a 7000-character message, [0,3000) and [3000,6000) are logged under tag0 and tag1.
        // Then end 9000 passes the length, and [6000,7000) goes out under tag2. Text past 300000
        // characters is not logged.
        int length = message.length();
        int start = 0;
        int MAX_PRINT_LEN = 3000;
        int end = 3000;
        int index = 0;

        for(int MAX_PRINT_NUMBER = 100; index < MAX_PRINT_NUMBER; end += MAX_PRINT_LEN) {
            if (message.length() <= end) {
                Logger.debug(tag + index, message.substring(start, length));
                break;
            }

            Logger.debug(tag + index, message.substring(start, end));
            ++index;
            start = end;
        }

    }

    public String getPreloadToken() {
        return this.playerController != null ? this.playerController.getPreloadToken() : null;
    }

    public void checkToStopLoading() {
        if (this.playerController != null) {
            this.playerController.stopLoading();
        }

    }

    public int getVideoWidth() {
        int width = 0;
        // Same source rule as getDuration: normally the controller's size, and in media-info mode
        // the loaded metadata's size.
        if (!isGetMediaInfo) {
            if (this.playerController != null) {
                width = this.playerController.getVideoWidth();
            }
        } else if (this.mediaCore != null) {
            width = this.metaData.getWidth();
        }

        return width;
    }

    public int getVideoHeight() {
        int height = 0;
        if (!isGetMediaInfo) {
            if (this.playerController != null) {
                height = this.playerController.getVideoHeight();
            }
        } else if (this.mediaCore != null) {
            height = this.metaData.getHeight();
        }

        return height;
    }

    public int getBufSize() {
        return this.playerController != null ? this.playerController.getBufSize() : 0;
    }

    public int getBufPercent() {
        return this.playerController != null ? this.playerController.getBufPercent() : 0;
    }

    public int getConsumedByteSpeed() {
        return this.playerController != null ? this.playerController.getConsumedByteSpeed() : 0;
    }

    public Bitmap takeSnapshot() {
        return this.playerController != null ? this.playerController.takeSnapshot() : null;
    }

    /**
     * The metadata getters read what the last getMediaInfo loaded, and return null or 0 outside
     * media-info mode.
     */
    public String getExtension() {
        return isGetMediaInfo ? this.metaData.getExtension() : null;
    }

    public String getLongName() {
        return isGetMediaInfo ? this.metaData.getLongName() : null;
    }

    public String getAcodecName() {
        return isGetMediaInfo ? this.metaData.getAcodecName() : null;
    }

    public String getVcodecName() {
        return isGetMediaInfo ? this.metaData.getVcodecName() : null;
    }

    public int getTotBitRateKb() {
        return isGetMediaInfo ? this.metaData.getTotBitRateKb() : 0;
    }

    public int getFileSizeKb() {
        return isGetMediaInfo ? this.metaData.getFileSizeKb() : 0;
    }

    public int getDurationUs() {
        return isGetMediaInfo ? this.metaData.getDurationUs() : 0;
    }

    public String getTitle() {
        return isGetMediaInfo ? this.metaData.getTitle() : null;
    }

    public int getVBitRateKb() {
        return isGetMediaInfo ? this.metaData.getVBitRateKb() : 0;
    }

    public float getFrameRate() {
        return isGetMediaInfo ? this.metaData.getFrameRate() : 0.0F;
    }

    public int getSampleRate() {
        return isGetMediaInfo ? this.metaData.getSampleRate() : 0;
    }

    public int getChannels() {
        return isGetMediaInfo ? this.metaData.getChannels() : 0;
    }

    public int getABitRateKb() {
        return isGetMediaInfo ? this.metaData.getABitRateKb() : 0;
    }

    /**
     * Returns the frame buffer allocated by the media-info constructor; other views have no
     * mediaCore.
     */
    public ByteBuffer getBytebuffer() {
        return this.mediaCore.mFrameBuffer;
    }

    public Bitmap getBitmap() {
        return isGetMediaInfo ? this.metaData.getBitmap() : null;
    }

    /**
     * Returns 0 after loading metadata. It returns 305 and leaves metaData unchanged when not in
     * media-info mode or without a media core.
     */
    public int getMediaInfo(String pathName) {
        Logger.info("CyberPlayerVideoView", "getMediaInfo filePath=" + pathName + "isGetMediaInfo=" + isGetMediaInfo);
        int ret = 305;
        if (isGetMediaInfo) {
            isGetMediaInfo = true;
            if (this.mediaCore != null) {
                this.metaData = this.mediaCore.getMediaInfo(pathName);
                Logger.info("CyberPlayerVideoView", "mcorePlayer.getMediaInfo end");
                ret = 0;
            }
        }

        return ret;
    }

    /**
     * Releases the frame buffer; the media core itself is kept.
     */
    public void destroyThumbnail() {
        if (this.mediaCore != null) {
            this.mediaCore.releaseFrameBuffer();
        }

    }

    /**
     * Returns -2 for a null path, otherwise 0 after forwarding.
     */
    public int setSavePath(String path, int cacheSize) {
        if (path == null) {
            Logger.warn("CyberPlayerVideoView", "setSavePath path==null\n");
            return -2;
        } else {
            CyberPlayer.setSavePath(path, cacheSize);
            return 0;
        }
    }

    public int setExtSubtitleFile(String subFilePath) {
        if (subFilePath == null) {
            Logger.warn("CyberPlayerVideoView", "setExtSubtitleFile subFilePath==null\n");
            return -2;
        } else {
            CyberPlayer.setExtSubtitleFile(subFilePath);
            return 0;
        }
    }

    /**
     * Returns -2 for a null path, -1 without a controller, and otherwise the controller's result.
     */
    public int openExtSubFile(String subFilePath) {
        if (subFilePath == null) {
            Logger.warn("CyberPlayerVideoView", "openExtSubFile subFilePath==null\n");
            return -2;
        } else {
            return this.playerController != null ? this.playerController.openSubtitleFile(subFilePath) : -1;
        }
    }

    /**
     * Expects a live controller. It sends 1 to show and 0 to hide, only when the flag actually
     * changes.
     */
    public void setIsShowSubtitle(boolean isShowSubtitle) {
        if (this.isShowSubtitle != isShowSubtitle) {
            this.isShowSubtitle = isShowSubtitle;
            if (this.isShowSubtitle) {
                this.playerController.setSubtitleVisible(1);
            } else {
                this.playerController.setSubtitleVisible(0);
            }
        } else {
            Logger.warn("CyberPlayerVideoView", "setIsShowSubtitle error: new visibility is same as older!\n");
        }

    }

    public void setSubtitleColor(int subtitleColor) {
        if (this.subtitleColor != subtitleColor) {
            this.subtitleColor = subtitleColor;
            this.playerController.setSubtitleColor(subtitleColor);
        } else {
            Logger.warn("CyberPlayerVideoView", "setSubtitleColor error! Because the new color is same as the older.\n");
        }

    }

    /**
     * Values below 0.1 are warned about but still applied. The controller receives ten times the
     * scale, truncated: 1.5 gives 15 and 0.25 gives 2.
     */
    public void setSubtitleFontScale(double subtitleSize) {
        if (subtitleSize < 0.1D) {
            Logger.warn("CyberPlayerVideoView", "setSubtitleFontScale error! Because the new FontScale is too small.\n");
        }

        int temp = (int)(subtitleSize * 10.0D);
        // The comparison uses the raw double, so 1.51 after 1.5 is sent even though both give 15.
        if (this.subtitleSize != subtitleSize) {
            this.subtitleSize = subtitleSize;
            this.playerController.setSubtitleFontScale(temp);
        } else {
            Logger.warn("CyberPlayerVideoView", "setSubtitleFontScale error! Because the new FontScale is same as the older.\n");
        }

    }

    public void setSubtitleAlignMethod(int iAlignMethod) {
        Log.w("CyberPlayerVideoView", "setSubtitleAlignMethod iAlignMethod=" + iAlignMethod);
        if (this.subtitlePos != iAlignMethod) {
            this.subtitlePos = iAlignMethod;
            this.playerController.setSubtitleAlign(iAlignMethod);
        } else {
            Logger.warn("CyberPlayerVideoView", "setSubtitlePos error! Because the new position is same as the older.\n");
        }

    }

    public void manualSyncSubtitle(int offset) {
        // The offset is forwarded unchanged; repeating the stored value only logs a warning.
        if (this.subtitleOffset != offset) {
            this.subtitleOffset = offset;
            this.playerController.setSubtitleSyncOffset(offset);
        } else {
            Logger.warn("CyberPlayerVideoView", "setSubtitlePos error! Because the new position is same as the older.\n");
        }

    }

    public void cancelMockCache() {
        if (this.playerController != null) {
            this.playerController.clearMockCache();
        }

    }

    @Override
    public void onSeekCompleted() {
        // Restarts the progress poll one interval after the seek, since seekTo removed it.
        if (this.handler != null) {
            this.handler.removeMessages(4);
            this.handler.sendEmptyMessageDelayed(4, (long)this.refreshIntervalMs);
        }

        if (this.mOnSeekCompleteListener != null) {
            this.mOnSeekCompleteListener.onSeekComplete();
        }

    }

    @Override
    public boolean onError(int category, int code) {
        // Drops retention and the surface reference, so resume or message 9 later builds a fresh
        // surface.
        this.retainLastFrame = false;
        this.retainPending = false;
        this.surfaceView = null;
        if (this.m_error_pcs > 0) {
            code = this.m_error_pcs;
        }

        // Without an error listener, the subtitles are released here and false is returned.
        boolean result = false;
        if (this.errorListener != null) {
            result = this.errorListener.onError(category, code);
        } else if (this.subtitleManager != null) {
            this.subtitleManager.releaseSubtitle();
        }

        return result;
    }

    /**
     * Binds the controller to this view only if it has no view yet. A controller already bound
     * elsewhere is stored but neither rebound nor refreshed.
     */
    public void setMediaController(BMediaController controller) {
        this.mMediaController = controller;
        if (controller != null && !controller.hasVideoView()) {
            controller.setMediaPlayerControl(this);
            controller.UpdateUI(this.playStatus);
        }

    }

    @Override
    public void onClick(View v) {
        v.getId();
        this.actionReporter.report("baiduvideoview");
    }

    /**
     * Any exception from the controller is printed and reported as not playing.
     */
    @Override
    public boolean isPlaying() {
        boolean ret = false;

        try {
            if (this.playerController != null) {
                ret = this.playerController.isPlaying();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    public void onPrePared() {
        // Applies a seek parked by seekTo before the listener runs, then clears it so it runs only
        // once.
        if (this.pendingSeekTime > 0.0D) {
            if (this.playerController != null) {
                this.playerController.seek(this.pendingSeekTime);
            }

            this.pendingSeekTime = 0.0D;
        }

        if (this.preparedListener != null) {
            this.preparedListener.onPrepared();
        }

    }

    @Override
    public void onFirstFrameShow(String vpath) {
        if (this.firstFrameListener != null) {
            this.firstFrameListener.onFirstFrameShow(vpath);
        }

    }

    /**
     * Releases subtitles through message 8 and allows start again. playLoop goes back to 1, so the
     * next controller from message 2 gets 1 unless setPlayLoop is called again.
     */
    @Override
    public void onCompletion() {
        this.handler.sendEmptyMessage(8);
        this.mStarted = false;
        this.retainPending = false;
        this.playLoop = 1;
        if (this.completionListener != null) {
            this.completionListener.onCompletion();
        }

    }

    @Override
    public void OnCompletionWithParam(int param) {
        if (this.completionParamListener != null) {
            this.completionParamListener.OnCompletionWithParam(param);
        }

    }

    @Override
    public void onInfo(int category, int code) {
        if (this.infoListener != null) {
            this.infoListener.onInfo(category, code);
        }

    }

    /**
     * Creates the manager once; later calls return the same one and ignore the new callback.
     */
    public SubtitleManager getSubtitlePlayManger(SubtitleErrorCallback subtitleErrorCallback) {
        if (this.subtitleManager == null) {
            this.subtitleManager = new SubtitleManager(this.context, this, this.subtitleView, subtitleErrorCallback);
        }

        return this.subtitleManager;
    }

    /**
     * Does nothing until getSubtitlePlayManger has created a manager.
     */
    final void seekSubtitle(int msec) {
        if (this.subtitleManager != null) {
            this.subtitleManager.seekTo(msec);
        }

    }

    public void setUincomParam(String uincomParam) {
        CyberPlayer.setUincomParam(uincomParam);
    }

    public void setKeyframePath(String path, String gdir, String fdir) {
        CyberPlayer.setKeyframePath(path, gdir, fdir);
    }

    public void setVideoType(boolean isVideoType) {
        CyberPlayer.setVideoType(isVideoType);
    }

    public void setStaticsVideoSdkStutter(boolean staticsState) {
        CyberPlayer.setStaticsVideoSdkStutter(staticsState);
    }

    public void setVideoSource(int source) {
        CyberPlayer.setVideoSource(source);
    }

    public void setStaticsVideoFrameShow(boolean staticsState) {
        CyberPlayer.setStaticsVideoFrameShow(staticsState);
    }

    public void setPreviewRange(int begin, int end) {
        CyberPlayer.setPreviewRange(begin, end);
    }

    public void previewVideo(int begin, int end) {
        if (this.playerController != null) {
            this.playerController.preview(begin, end);
        }

    }

    public void reqKeyframes(int begin, int count) {
        if (this.playerController != null) {
            this.playerController.requestKeyframes(begin, count);
        }

    }

    /**
     * Stored for future controllers and pushed to the current one, as setVolume and setPlayLoop
     * below also do.
     */
    public void setMuteState(boolean isMute) {
        this.isMute = isMute;
        if (this.playerController != null) {
            this.playerController.setMuted(isMute);
        }

    }

    public void setVolume(int volume) {
        this.volume = volume;
        if (this.playerController != null) {
            this.playerController.setVolume(this.volume);
        }

    }

    public void setPlayLoop(int playLoop) {
        this.playLoop = playLoop;
        if (this.playerController != null) {
            this.playerController.setPlayLoop(this.playLoop);
        }

    }

    /**
     * Works only on a cover-only view. It registers this view as the cover listener, so
     * onGetVideoCover reaches the user listener, and returns -1 without a cover core.
     */
    public int getVideoCover(String clientId, String clientSecret, String filepath, int pos, String emailAddress, String fileSign) {
        Logger.info("CyberPlayerVideoView", "GET_COVER--getVideoCover call");
        int ret = -1;
        if (this.coverCore != null) {
            this.coverCore.setVideoCoverListener(this);
            ret = this.coverCore.getCover(clientId, clientSecret, filepath, pos, emailAddress, fileSign);
        }

        return ret;
    }

    /**
     * Stops and discards the cover core, so later getVideoCover calls on this view return -1.
     */
    public int stopGetCover() {
        int ret = -1;
        if (this.coverCore != null) {
            this.coverCore.stopGetCover();
            this.coverCore = null;
            ret = 0;
        }

        return ret;
    }

    @Override
    public void onGetVideoCover(String filepath) {
        if (this.videoCoverListener != null) {
            this.videoCoverListener.onGetVideoCover(filepath);
        }

    }

    public interface OnBackupFileFinishListener {
        void onBackupFileFinish(int result);
    }

    /**
     * Called when playback ends: at the end of the media, or later after stopPlayback.
     */
    public interface OnCompletionListener {
        void onCompletion();
    }

    /**
     * Called after onCompletion with the engine's completion parameter.
     */
    public interface OnCompletionWithParamListener {
        void OnCompletionWithParam(int param);
    }

    public interface OnCropPreviewInitListener {
        void onCropPreviewInit(int result);
    }

    /**
     * Called when playback fails; the code is the log report's pcs_error when it had one.
     */
    public interface OnErrorListener {
        boolean onError(int what, int extra);
    }

    public interface OnFirstFrameShowListener {
        void onFirstFrameShow(String paramString);
    }

    public interface OnGetKeyframeListener {
        void onGetKeyframe(String result);
    }

    public interface OnGetVideoCoverListener {
        void onGetVideoCover(String paramString);
    }

    /**
     * Gets engine info such as MEDIA_INFO_BUFFERING_START and MEDIA_INFO_BUFFERING_END.
     */
    public interface OnInfoListener {
        boolean onInfo(int what, int extra);
    }

    /**
     * Receives all four preload callbacks, forwarded by onIntoPreload, onPreloadProgress,
     * onPreloadTimeout and onPreloadLoopTimes.
     */
    public interface OnIntoPreloadListener {
        void onIntoPreload(int result);

        void onPreloadProgress(int progress);

        void onPreloadTimeout();

        void onPreloadLoopTimes(int times);
    }

    /**
     * Gets the download speed the engine measures.
     */
    public interface OnNetworkSpeedListener {
        void onNetworkSpeedUpdate(int speed);
    }

    public interface OnP2pUsedListener {
        void onP2pUsed(int used);
    }

    /**
     * Gets the caching percent while playback waits for data.
     */
    public interface OnPlayingBufferCacheListener {
        void onPlayingBufferCache(int percent);
    }

    /**
     * Called once the engine has opened the source and playback begins.
     */
    public interface OnPreparedListener {
        void onPrepared();
    }

    /**
     * Receives the parsed log report or the local hit count as JSON, or null when building it
     * failed.
     */
    public interface OnReportLogListener {
        void onReportLog(JSONObject log);
    }

    public interface OnReportVideoStutterListener {
        void onReportVideoStutterLog(String stutter);
    }

    /**
     * Called when a seek has completed.
     */
    public interface OnSeekCompleteListener {
        void onSeekComplete();
    }

    public interface OnVideoTransStateListener {
        void onVideoTransState(int result);
    }
}
