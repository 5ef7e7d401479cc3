/*
 * Runs playback for the preview page: it fetches play info, drives the player and gathers
 * statistics. setupPlayer must run first; it binds the BVideoView, registers callbacks and starts
 * the thread whose handler begins playback. loadVideoInfo or switchQuality ask a controller for
 * info, and onInfoReady stores the URL and calls startPlayback. Player callbacks move playerStatus
 * between idle and prepared. They also set isPendingRestart, so later resume or seekTo calls
 * restart the player. Play time per quality, stalls, resolutions and load timings are sent by
 * release and submitStatistics.
 */
package com.baidu.cloudenterprise.preview.video.presenter;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.kernel.device.network.NetworkUtils;
import com.baidu.cloudenterprise.kernel.device.storage.StorageDevice;
import com.baidu.cloudenterprise.preview.video.VideoPlayerConstants.VideoInfoError;
import com.baidu.cloudenterprise.preview.video.VideoPlayerConstants.VideoPlayQuality;
import com.baidu.cloudenterprise.preview.video.VideoPlayerPanelFragment;
import com.baidu.cloudenterprise.preview.video.controller.BaseVideoController;
import com.baidu.cloudenterprise.preview.video.controller.IVideoStatusListener;
import com.baidu.cloudenterprise.preview.video.controller.VideoPlayInfoController;
import com.baidu.cloudenterprise.preview.video.model.FinalVideoPlayInfo;
import com.baidu.cloudenterprise.preview.video.plugin.VideoPluginInstaller;
import com.baidu.cloudenterprise.preview.video.util.VideoRecorderManager;
import com.baidu.cloudenterprise.preview.video.source.IVideoOperation;
import com.baidu.cloudenterprise.preview.video.source.IVideoSource;
import com.baidu.cloudenterprise.preview.video.statistics.IntArgPair;
import com.baidu.cloudenterprise.preview.video.statistics.StutterRecord;
import com.baidu.cloudenterprise.preview.video.statistics.VideoPlaybackStats;
import com.baidu.cloudenterprise.preview.video.statistics.VideoStutterReporter;
import com.baidu.cloudenterprise.preview.video.view.IVideoPlayerPanelView;
import com.baidu.cloudenterprise.preview.video.view.IVideoPlayerView;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cyberplayer.core.BVideoView;
import com.baidu.cyberplayer.core.BVideoView.OnCompletionListener;
import com.baidu.cyberplayer.core.BVideoView.OnCompletionWithParamListener;
import com.baidu.cyberplayer.core.BVideoView.OnErrorListener;
import com.baidu.cyberplayer.core.BVideoView.OnInfoListener;
import com.baidu.cyberplayer.core.BVideoView.OnNetworkSpeedListener;
import com.baidu.cyberplayer.core.BVideoView.OnPlayingBufferCacheListener;
import com.baidu.cyberplayer.core.BVideoView.OnPreparedListener;
import com.baidu.cyberplayer.core.BVideoView.OnReportLogListener;
import com.baidu.cyberplayer.core.BVideoView.OnSeekCompleteListener;

import java.util.ArrayList;

/**
 * Drives one BVideoView for the preview page. It registers itself for every player callback it
 * handles, fetches play info through a controller and keeps per-session statistics. The only
 * synchronized code in this class sets the idle status and notifies on lock.
 */
public class VideoPlayerPresenter implements IVideoStatusListener, OnCompletionListener,
        OnCompletionWithParamListener, OnErrorListener, OnInfoListener, OnPlayingBufferCacheListener,
        OnPreparedListener, OnSeekCompleteListener {
    /*presenter 创建时间，单位（毫秒）*/
    private long presenterCreateTime = 0;
    /*播放位置的设置锁*/
    final Object lock = new Object();
    /*标记下一次播放是否需要重新初始化播放器*/
    private boolean isPendingRestart = false;
    /*自定义的handler，负责播放器初始化*/
    private PlayerPrepareHandler playHandler;
    /**
     * Recreated by each initHandlers call, which first quits the previous thread; release quits it
     * too.
     */
    private HandlerThread playThread;    //用于加载播放器初始化的线程
    /*上下文*/
    Context context;
    /*播放器委托*/
    BVideoView videoView;
    /*视频播放相关信息控制器*/
    private BaseVideoController videoInfoController;
    /*构造播放 presenter 需要上层传入的参数*/
    private IVideoSource videoSource;          //视频资源相关的回调
    private IVideoOperation videoOperation;    //视频操作相关的回调
    private IVideoPlayerView playerView;
    private IVideoPlayerPanelView panelView;
    /*播放器初始化用的url*/
    String videoUrl;
    /*最后一次请求播放的位置，单位为毫秒*/
    public int playPosition = 0;
    public int bufferPercent = 0;
    /*最后一次请求seek时的位置,单位为毫秒*/
    public int lastSeekTarget = 0;
    /*用户退出前保存的播放位置*/
    int resumePosition = 0;
    /*当前的清晰度*/
    private VideoPlayQuality initialQuality = null;    //本次视频播放的初始清晰度
    /**
     * Stays null until the first info arrives or the first switch; onInfoReady uses null to detect
     * the first load.
     */
    private VideoPlayQuality currentQuality = null;
    /*本次播放数据上报相关变量*/
    private int originalPlayDuration = 0;
    /**
     * Both durations are whole seconds, added by updatePlayDuration for each closed play segment
     * under the quality current at that time.
     */
    private int smoothPlayDuration = 0;
    /**
     * Start time in ms of the open play segment; 0 means no segment is open.
     */
    private long playSegmentStart = 0;
    /*当前播放器的状态*/
    PLAYER_STATUS playerStatus = PLAYER_STATUS.PLAYER_IDLE;
    /*当播放状态时退出，恢复播放用的last操作状态标记*/
    private OPERATION_STATUS operationStatus;
    /*是否需要自动播放，在画质切换过程中，stop会触发error、completion，此时不可自动播放*/
    private boolean shouldAutoPlay = true;
    /**
     * Set from lastPlayedPosition when info 701 arrives; a positive value means a stall is open
     * and the next 702 records it.
     */
    private long stutterDuration = 0;
    /*最后一次播放的位置，单位为毫秒*/
    private int lastPlayedPosition;
    /*开始播放请求时的时间*/
    private long requestTime = 0;
    /*每次停顿计算出当前下载速度，塞入ArrayList中*/
    ArrayList<Integer> stutterTimes;
    /*停顿的开始时间*/
    private long stutterStartTime = 0;
    /**
     * Set by seekTo and cleared by onSeekComplete; while it is set, a stall closed by 702 is kept
     * out of the statistics.
     */
    private boolean isSeeking = false;   //拖动滑块跳转
    /*最后一次使用的视频分辨率，用于检查分辨率是否发生变化*/
    private String lastResolution = null;
    /*最终的视频分辨率，为空时取最后一次使用的分辨率作为最终分辨率 */
    private String finalResolution = null;
    /*seek产生的卡顿不计入卡顿次数*/
    private boolean shouldReport;
    /*播放统计信息*/
    VideoPlaybackStats videoStatistics;
    /*优化停顿卡顿次数指标，字段，seek统计标志*/
    private boolean isSeekPending = false;
    /*seek偏移量统计用的key，上报一次后清空*/
    public String seekStatsKey;
    /**
     * onInfoReady sets this to the online or offline key; it is the category for the play-count,
     * error and duration reports.
     */
    public String statsKey = "online_video";
    /**
     * Allows one first-stall report per info result; onInfoReady sets it back to true.
     */
    private boolean isFirstShutterPending = true;
    /*视屏卡顿时分辨率*/
    private boolean isResolutionReportPending = true;
    /**
     * Set by onPrepare and at the end of onInfoReady or onError2; recordLoadTimes turns the
     * difference into netdiskInitDuration and zeroes both.
     */
    private long loadStartTime;
    private long loadEndTime;
    /**
     * Only the first info result, success or failure, is counted.
     */
    private boolean isFirstLoad = true;
    /*功能：保存当前阅读记录*/
    private FinalVideoPlayInfo videoPlayInfo = null;
    /*网络速度回调*/
    private OnNetworkSpeedListener networkSpeedListener = new NetworkSpeedListener(this);
    /**
     * reportLogListener is attached in setupPlayer; networkSpeedListener is attached to the player
     * only between info codes 701 and 702.
     */
    OnReportLogListener reportLogListener = new ReportLogListener(this);
    //读取视频播放记录分类使用
    public enum OPERATION_STATUS {
        /*00 停止 播放器状态切换*/
        OPERATION_NONE,
        /*01 切换视频档位 播放器状态切换*/
        OPERATION_MODECHANGE,
        /*02 读取视频播放记录，程序被回收，用户再次点击播放*/
        OPERATION_READRECORDER,
    }
    /*播放器生命周期*/
    enum PLAYER_STATUS {
        /*初始状态*/
        PLAYER_IDLE,
        /*开始初始化播放器，如duration、position为未知值*/
        PLAYER_PREPARING,
        /*播放器准备完成，可以执行各种操作*/
        PLAYER_PREPARED
    }
    
    /**
     * presenterCreateTime is the base for the elapsed-time reports in OnCompletionWithParam and
     * submitStatistics. videoView is not set here, so setupPlayer must run before any player call.
     */
    public VideoPlayerPresenter(final Context context, final IVideoPlayerView playerView, final VideoPlayerPanelFragment panelView, final IVideoSource videoSource, final IVideoOperation videoOperation) {
        this.context = context;
        this.videoSource = videoSource;
        this.videoOperation = videoOperation;
        this.playerView = playerView;
        this.panelView = panelView;
        this.stutterTimes = new ArrayList<Integer>();
        presenterCreateTime = System.currentTimeMillis();
    }

    public void setOperationStatus(OPERATION_STATUS status) {
        this.operationStatus = status;
    }

    /**
     * Position in ms saved by stop or taken from the play record; saveProgressOnPause writes it
     * only when nonzero.
     */
    public int getResumePosition() {
        return resumePosition;
    }

    public void setResumePosition(int time) {
        resumePosition = time;
    }

    /**
     * Both read straight from the player, so they need setupPlayer to have run.
     */
    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public int getDuration() {
        return videoView.getDuration();
    }
    
    /**
     * 设置并初始化播放器
     */
    public void setupPlayer(){
        if (videoView == null){
            videoView = panelView.getBVideoView();
        }
        //设置ak、sk
        BVideoView.setAKSK("YOUR_VIDEO_AK", "YOUR_VIDEO_SK");
        // Null library names are passed when the plugin installer reports the bundled library;
        // otherwise both libraries are loaded from the app's files directory.
        if (VideoPluginInstaller.getInstance().isUsingInsideSo()) {
            BVideoView.setNativeLibsFileName(null, null);
        } else {
            BVideoView.setNativeLibsFileName(getPlayerCacheDir() + "/libcyberplayer-netdisk.so", getPlayerCacheDir() + "/libcyberplayer-core.so");
        }
        videoView.showCacheInfo(false);

        // Registers this presenter for all seven player callbacks it implements; the speed
        // listener is left out until a stall starts.
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnCompletionWithParamListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnInfoListener(this);
        videoView.setOnPlayingBufferCacheListener(this);
        videoView.setOnSeekCompleteListener(this);

        videoView.setDecodeMode(1);
        videoView.setOnReportLogListener(reportLogListener);
        //初始化handler
        initHandlers();
    }

    /**
     * Quits the play thread, then sends the summary reports; playThread exists only after
     * setupPlayer.
     */
    public void release() {
        playThread.quit();
        reportPlayStatistics();
    }

    private void reportPlayStatistics() {
        // A session that never switched reports the quality it ended with; if neither is known, no
        // play-count report is sent.
        if (initialQuality == null) {
            initialQuality = currentQuality;
        }
        if (initialQuality != null) {
            StatisticsReporter.getInstance().<String>record("video_play_count", initialQuality.toString(), statsKey);
        }
        
        // The resolution reported is the one after the first change, or else the last one seen.
        if (finalResolution == null) {
            finalResolution = lastResolution;
        }    
        if (finalResolution != null) {
            StatisticsReporter.getInstance().<String>record("video_play_count_resolution", finalResolution,  statsKey);
        }
        
        // Durations go out per quality and then as a sum. For example, smooth 30 s and original 12
        // s give reports of 30, 12 and 42; zero totals send nothing.
        int totalDuration = 0;
        if (smoothPlayDuration > 0) {
            StatisticsReporter.getInstance().<String>recordWithIgnoreFlag("video_play_real_duration", true, String.valueOf(smoothPlayDuration) ,VideoPlayQuality.SMOOTH.toString(), statsKey);
            totalDuration += smoothPlayDuration;
        }
        if (originalPlayDuration > 0) {
            StatisticsReporter.getInstance().<String>recordWithIgnoreFlag("video_play_real_duration", true, String.valueOf(originalPlayDuration),VideoPlayQuality.ORIGINAL.toString(), statsKey);
            totalDuration += originalPlayDuration;
        }
        if (totalDuration > 0) {
            StatisticsReporter.getInstance().<String>recordWithIgnoreFlag("video_play_real_duration", true, String.valueOf(totalDuration), statsKey);
        }
        String log = "mSmoothPlayDuration =" + smoothPlayDuration + ",mOriginalPlayDuration=" + originalPlayDuration + ",mVideoSourceStatsKey " + statsKey + ",mFinalResolution= " + finalResolution;
    }

    public void seekTo(final int pos) {
        // The offset is the target minus the current position; seeking from 5000 to 65000 ms
        // reports 60000. The key is cleared, so only the first nonzero seek after it is set is
        // reported.
        final int offset = pos - getCurrentPosition();
        if (0 != offset && null != seekStatsKey) {
            StatisticsReporter.getInstance().<String>recordWithIgnoreFlag(seekStatsKey, true, String.valueOf(offset));
            seekStatsKey = null;
        }

        // After an error or completion the target is stored and playback is restarted. A prepared
        // player seeks directly, and while it is preparing only the target is stored.
        if (isPendingRestart) {
            playPosition = pos;
            this.startPlayback(false);
        } else if (playerStatus == PLAYER_STATUS.PLAYER_PREPARED) {
            videoView.seekTo(pos);
            playPosition = pos;
        } else {
            playPosition = pos;
        }
        lastSeekTarget = pos;
        // isSeekPending is cleared by the next 702 info, and isSeeking by onSeekComplete.
        isSeeking = true;
        isSeekPending = true;
        StatisticsReporter.getInstance().record("video_seek");
    }
    
    private void initHandlers() {
        //播放线程
        if (playThread != null) {
            playThread.quit();
        }
        playThread = new HandlerThread("videoPlay thread", Process.THREAD_PRIORITY_BACKGROUND);
        playThread.start();
        //播放handler
        playHandler = new PlayerPrepareHandler(playThread.getLooper(), this);
        // sPlayerTracker is static, so each call replaces the one shared by every presenter.
        sPlayerTracker = new PlayerStartHandler(this);
    }
    
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public void resume() {
        // A player that has finished or failed is restarted rather than resumed. resume opens a
        // timed play segment, and startPlayback does too unless it stops at the mobile-data check.
        if (isPendingRestart) {
            startPlayback(true);
        } else {
            videoView.resume();
            updatePlayDuration(true);
        }
    }

    public void pause() {
        // Closing the play segment keeps paused time out of the play durations.
        videoView.pause();
        updatePlayDuration(false);
    }

    public void switchQuality(VideoPlayQuality quality) {
        // The first quality requested becomes the initial one even if it equals the current one;
        // asking again for the current quality does nothing more.
        if (initialQuality == null) {
            initialQuality = quality;
        }

        if (quality == currentQuality) {
            return;
        }

        // Marks the stop as a mode change. The segment is closed before currentQuality changes, so
        // its time counts under the old quality.
        operationStatus = OPERATION_STATUS.OPERATION_MODECHANGE;
        updatePlayDuration(false);
        currentQuality = quality;
        //记录当前位置,用于画质切换后恢复播放
        playPosition  = videoView.getCurrentPosition();
        lastSeekTarget = playPosition;
        // Stopping a running player fires completion or error; onCompletion passes shouldAutoPlay
        // to the panel and then sets it back to true.
        if (playerStatus != PLAYER_STATUS.PLAYER_IDLE) {
            videoView.stopPlayback();
            shouldAutoPlay = false;
        }
        switch (quality) {
            case ORIGINAL:
                panelView.updateLoadingText(R.string.video_switch_original_mode);
                break;
            case SMOOTH:
                panelView.updateLoadingText(R.string.video_switch_smooth_mode);
                break;
            default:
                break;
        }
        //根据quality 请求视频播放url
        lastPlayedPosition = 0;
        loadVideoInfoForQuality(quality);
    }

    /**
     * Only http, https and rtsp URLs count as network URLs; null gives false.
     */
    private boolean isHttpUrl(String url) {
        return (null == url ? false: (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("rtsp://")));
    }

    /**
     * A URL counts as cached when StorageDevice places it in device or external storage; null or
     * empty URLs never do.
     */
    private boolean isCachedUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (StorageDevice.getInstance(context).isInDeviceStorage(url) || StorageDevice.getInstance(context).isInExternalStorage(url)) {
            return true;
        } else {
            return false;
        }
    }
    
    public void startPlayback(final boolean userOperation) {
        if (userOperation) {
            // Only user-started playback is checked. On a non-Wi-Fi connection with a URL that
            // isn't cached, the panel is asked to confirm and nothing starts; with no network at
            // all, playback proceeds.
            if (!NetworkUtils.isWifi(context) && NetworkUtils.isNetworkAvailable(context) && !isCachedUrl(videoUrl)) {
                //3G网络提示流量消耗
                panelView.onStartForbid();
                return;
            }
        }

        updatePlayDuration(true);

        // requestTime is the base for sdkInitDuration in recordLoadTimes.
        requestTime = System.currentTimeMillis();

        if (isHttpUrl(videoUrl)) {
            panelView.onLoadingStart();
        }

        // The player is started on the play thread through this handler message.
        playHandler.sendEmptyMessage(10000);
        panelView.onLoadingStart();
        panelView.onPlayButtonStateChange(false);
    }

    public void stop() {
        // The position is saved for a later resume only if the player had been started; the play
        // segment is closed either way.
        if (playerStatus != PLAYER_STATUS.PLAYER_IDLE) {
            resumePosition = videoView.getCurrentPosition();
            videoView.stopPlayback();
        }
        updatePlayDuration(false);
        operationStatus = OPERATION_STATUS.OPERATION_NONE;
    }

    @Override
    public void onPlayingBufferCache(int percent) {
        // The buffer percentage is shown only while the panel says the page is available.
        if (panelView.checkPageAvailable()) {
            String progress = context.getResources().getString(R.string.video_loading, percent);
            panelView.onLoadingStartWithText(progress);
        }
    }

    @Override
    public boolean onInfo(int what, int extra) {
        switch (what) {
            // Code 701 opens a stall: it attaches the speed listener and records the play position
            // and the time.
            case 701:{
                videoView.setOnNetworkSpeedListener(networkSpeedListener);
                //记录当前播放位置
                stutterDuration = lastPlayedPosition;
                //记录卡顿的开始时间
                stutterStartTime = System.currentTimeMillis();
                panelView.onLoadingStart();
                break;
            }
            case 702:{
                // Code 702 records only a stall opened after some playback; a stall at position 0
                // is not recorded.
                if (0 < stutterDuration) {
                    StutterRecord stutter = new StutterRecord();
                    stutter.networkType = NetworkUtils.getNetworkType(context);
                    stutter.duration = System.currentTimeMillis() - stutterStartTime;

                    stutter.speeds.addAll(stutterTimes);
                    //塞入播放模式,应该是在修改播放模式之前的记录的
                    stutter.playMode = (currentQuality == VideoPlayQuality.ORIGINAL) ? 1 : 0;
                    //发生的停顿的播放位置（默认时间戳单位为毫秒）
                    stutter.playTime = stutterDuration;
                    //卡顿开始的时间戳。（默认时间戳单位为毫秒）
                    stutter.startTime = stutterStartTime;
                    stutter.endUrl = videoView.getCurrentPlayingUrl();

                    // Stalls that happen during a seek stay out of the statistics and the
                    // first-stall and resolution reports.
                    if (isSeeking) {
                        shouldReport = false;
                    } else {
                        shouldReport = true;
                    }

                    if (isSeekPending) {
                        isSeekPending = false;
                    }

                    // isSeekPending was just cleared, so the error count is recorded whenever the
                    // stall ends while isSeeking is set.
                    if (isSeeking && !isSeekPending) {
                        StatisticsReporter.getInstance().record("old_video_seek_error_cnt");
                    }

                    if (null != videoStatistics && shouldReport) {
                        stutter.wifiRssi = NetworkUtils.getWifiRssi(context);
                        videoStatistics.stutters.add(stutter);
                    }
                    // The first-stall key depends on the quality, and it fires once per info
                    // result.
                    if (shouldReport && isFirstShutterPending) {
                        isFirstShutterPending = false;
                        String tps_key = (currentQuality == VideoPlayQuality.ORIGINAL) ? "original_video_shutter" : "smooth_video_shutter";
                        StatisticsReporter.getInstance().record(tps_key);
                    }
                    
                    // The resolution is reported once for each resolution change, since onPrepared
                    // sets the flag again.
                    if(shouldReport && isResolutionReportPending ) {
                        StatisticsReporter.getInstance().<String>record("video_shutter_resolution", lastResolution);
                        isResolutionReportPending = false;
                    }
                    
                    // Clearing this state keeps speed samples and the open stall from carrying
                    // into the next one; the speed listener stays detached until the next 701.
                    stutterTimes.clear();
                    stutterDuration = 0;
                    videoView.setOnNetworkSpeedListener(null);
                    String log = "video_stutter_log:" + stutter.toJson().toString();

                } // if (0 < stutterDuration) //有播放时间才能处理
                // The loading view is hidden on every 702, recorded or not.
                panelView.onLoadingEnd();
                break;
            }
            default:
                break;
        }
        //判断当前播放位置是否需要登录
        panelView.onJudgeWhetherNeedToLogin(getCurrentPosition(), false);
        // Every info event refreshes the last played and seek positions from the player.
        lastPlayedPosition = getCurrentPosition();
        lastSeekTarget = getCurrentPosition();
        return false;
    }

    @Override
    public boolean onError(int what, int extra) {
        String log = "video_onError:arg0:" + what + ",arg1:" + extra;
        StatisticsReporter.getInstance().record("video_play_error", statsKey);

        // Each error is stored as a what/extra pair in the session statistics.
        IntArgPair error = new IntArgPair(what, extra);
        if (null != videoStatistics) {
            videoStatistics.errors.put(error.toJson());
        }
        
        // Wakes one thread waiting on lock for the idle player, if any.
        synchronized (lock) {
            //播放器状态为空闲
            playerStatus = PLAYER_STATUS.PLAYER_IDLE;
            lock.notify();
        }

        // After an error the player is idle and must be restarted, and the position is reset to 0,
        // so the next resume plays from the start.
        isPendingRestart = true;
        //播放位置归零
        playPosition = 0;
        lastPlayedPosition = 0;
        lastSeekTarget = playPosition;
        panelView.onErrorCompletion(what);
        return false;
    }

    @Override
    public void onCompletion() {
       
        synchronized (lock) {
            //播放器状态为空闲
            playerStatus = PLAYER_STATUS.PLAYER_IDLE;
            lock.notify();
        }
        //播放结束，下一次播放需要重新初始化
        isPendingRestart = true;
        panelView.onCompletion(shouldAutoPlay);
        //恢复自动播放标记
        shouldAutoPlay = true;
        //判断当前播放位置是否需要登录
        if (0 < lastPlayedPosition) {
            panelView.onJudgeWhetherNeedToLogin(getCurrentPosition(), true);
        }

        //已播放到请求位置之后结束时，下一次从头播放
        if (0 < lastPlayedPosition && playPosition <= lastPlayedPosition + 10) {
            playPosition = 0;
        }

        lastPlayedPosition = 0;
        operationStatus = OPERATION_STATUS.OPERATION_NONE;
    }

    @Override
    public void OnCompletionWithParam(int arg0) {
        if (arg0 == 307) {
            playPosition = 0;
        }
        // Sends the remote IP when one is known, and the ms elapsed since the presenter was
        // created.
        if (videoView != null) {
            String remoteIP = videoView.getRemoteIP();
            String log = "remoteIP:" + remoteIP;
            if (!TextUtils.isEmpty(remoteIP)) {
                StatisticsReporter.getInstance().<String>recordWithIgnoreFlag("video_play_remote_ip", true, remoteIP);
            }
            if (0 < presenterCreateTime) {
                StatisticsReporter.getInstance().<String>recordWithIgnoreFlag("video_play_duration", true, String.valueOf((System.currentTimeMillis() - presenterCreateTime)));
            }
        }
    }

    @Override
    public void onPrepared() {
        // Load timings are recorded before the state becomes prepared.
        recordLoadTimes();
        isPendingRestart = false;
        playerStatus = PLAYER_STATUS.PLAYER_PREPARED;
        panelView.onPrepared();
        String videoSize = "video size " + videoView.getVideoWidth() + " "
                + videoView.getVideoHeight();
        int width = videoView.getVideoWidth();
        int height = videoView.getVideoHeight();
        String currentResolution = null;
        // The resolution is written as width*height, such as 1280*720; a zero size leaves it null,
        // and no change is counted.
        if(width > 0 && height > 0) {
            currentResolution = width + "*" + height;  // 中间使用*号连接
        }
        // Any new resolution counts as a switch and sets the stall-resolution report pending
        // again; the very first resolution is counted but does not set finalResolution.
        if (null != currentResolution && !currentResolution.equals(lastResolution)) {
            if (null != lastResolution && null == finalResolution) {   // 仅记录一次分辨率切换后的最终分辨率，即finalResolution为null时记录
                finalResolution = currentResolution;
            }
            isResolutionReportPending = true;
            StatisticsReporter.getInstance().<String>record("video_switch_resolution", currentResolution); //记录分辨率切换的次数
            lastResolution = currentResolution;             
        }
    }

    @Override
    public void onSeekComplete() {
        isSeeking = false;
        panelView.onSeekComplete();
    }

    public void setStatisticsDuration(int duration) {
        String log = "setVideoStatisticsModelDuration " + duration;
        if (null != videoStatistics && duration > 0) {
            videoStatistics.duration = duration;
        }
    }
    
    public void submitStatistics() {
        if (null != videoStatistics) {
            videoStatistics.playTime = lastPlayedPosition;
            videoStatistics.userPlayDuration = System.currentTimeMillis() - presenterCreateTime;
            //计算每次卡顿开始的间隔时间
            if (null != videoStatistics.stutters && videoStatistics.stutters.size() > 0) {
                // Intervals are gaps between stall start times. Stalls at 1000, 4000 and 9000 ms
                // give 3000 and 5000; one stall or none adds nothing.
                for (int i = 0; i < videoStatistics.stutters.size(); i++) {
                    if (i != 0) {
                        videoStatistics.stutterIntervals.add(videoStatistics.stutters.get(i).startTime - videoStatistics.stutters.get(i - 1).startTime);
                    }
                }
            }
            VideoStutterReporter videoStutterReporter = new VideoStutterReporter();
            videoStutterReporter.reportStutter(videoStatistics);
        }
    }
    
    public void loadVideoInfo(){
        // With info already loaded, playback starts at once; otherwise this presenter is passed to
        // the controller as the listener for its results.
        if (hasVideoInfo()) {
            startPlayback(false);
        } else {
            if (videoInfoController == null) {
                videoInfoController = new VideoPlayInfoController();
            }
            videoInfoController.<FinalVideoPlayInfo>start(context, videoSource, this);
            StatisticsReporter.getInstance().record("get_video_info_start");
        }
    }

    public void loadVideoInfoForQuality(final VideoPlayQuality quality){
        // Unlike loadVideoInfo, this always asks the controller, for the given quality.
        if (videoInfoController == null) {
            videoInfoController = new VideoPlayInfoController();
        }
        videoInfoController.<FinalVideoPlayInfo>start(context, videoSource, this, quality);
    }

    public void saveProgressOnPause () {
        // Writes the resume position to the play record only when info was loaded and the position
        // is nonzero; the title and md5 identify the video.
        if (!(videoPlayInfo == null || getResumePosition() == 0)) {
            String log = "VideoPlayerDBG on Pause save PauseTime :" + getResumePosition();
            VideoRecorderManager.getInstance().recordVideoAsync(BaseApplication.getInstance(), videoPlayInfo.getTitle(), videoPlayInfo.getMd5(), getResumePosition(), null);
        }
    }

    @Override
    public void onPrepare() {
        // loadStartTime is set only when a player view exists.
        if (playerView != null) {
            playerView.showActionBar(videoOperation.isOnlineSource());
            panelView.showProgressView();
            loadStartTime = System.currentTimeMillis();
        }
    } 

    @Override
    public void onError2(VideoInfoError error, String msg) {
        String log = "video RF_DBG onGetVideoInfoError error:" + error + "   msg:" + msg;
        // Unknown and login errors show nothing here; a network error and all others show a
        // message on the panel.
        switch (error) {
            case UNKNOW_ERROR:
            case UN_LOGIN:
                break;
            case NO_NETWORK:
                panelView.onError(R.string.network_exception_message);
                break;
            default:
                panelView.onError(R.string.video_play_error);
                break;
        }

        loadEndTime = System.currentTimeMillis();

        if (isFirstLoad) {
            isFirstLoad = false;
            StatisticsReporter.getInstance().record("get_video_info_failed");
        }
    }

    @Override
    public void onInfoReady(FinalVideoPlayInfo info) {
        String log = "video  RF_DBG onGetVideoInfoFinish info:" + info;
        // Returns early once the page has exited, so nothing is changed after leaving.
        if (null == panelView || panelView.checkPageHasExit()) {
            return;
        }
        playerView.initControlOperation(videoOperation.getOperationTypes(), videoOperation);
        videoStatistics = videoOperation.getStatisticsInfo();

        if (isFirstLoad) {
            isFirstLoad = false;
            StatisticsReporter.getInstance().record("get_video_info_success");
        }

        // A null info still counts as success for the first-load report but starts nothing.
        if (info == null) {
            loadEndTime = System.currentTimeMillis();
            return;
        }
        videoPlayInfo = info;
        panelView.onUpdateIsOnlinePlay(info.isOnline());
        panelView.onUpdateQuality(info.getQuality());

        // A saved position becomes the resume position; the hint is shown only on the first load,
        // not after a quality switch.
        if (0 < info.getLastPostion()) {
            if (null == currentQuality) {
                playerView.showLastPostionRecorderHint();
            }
            setResumePosition(info.getLastPostion());
        }

        if (info.isOnline()) {
            statsKey = "online_video";
        } else {
            statsKey = "offline_video";
        }

        String log2 = "mVideoSourceStatsKey " + statsKey;
        videoUrl = info.getUrl();
        VideoPlayQuality quality = info.getQuality();

        // The default-quality count is sent only for the first info, while currentQuality is still
        // null.
        if (null == currentQuality) {
            StatisticsReporter.getInstance().<String>record("video_default_play_count", quality.toString(), statsKey);
        }
        currentQuality = quality;
        isFirstShutterPending = true;
        if (VideoPlayQuality.ORIGINAL == quality) {
            StatisticsReporter.getInstance().record("video_switch_original_success");
        } else if (VideoPlayQuality.SMOOTH == quality) {
            StatisticsReporter.getInstance().record("video_switch_smooth_success");
        }

        playerView.showVideoTitle(info.getTitle());

        if (null != videoStatistics) {
            videoStatistics.videoPath = videoUrl;
        }

        // loadEndTime is taken after playback has been requested.
        startPlayback(false);

        loadEndTime = System.currentTimeMillis();
    }
            
    static PlayerStartHandler sPlayerTracker;

    public VideoPlayQuality getCurrentQuality() {
        return currentQuality;
    }

    public boolean hasVideoInfo() {
        return videoPlayInfo != null;
    }

    private void updatePlayDuration(boolean startSegment) {
        // For example, a segment from 10000 to 73500 ms adds 63 s, by integer division, to the
        // current quality's total. A stop with no open segment adds nothing, and the time is
        // dropped when no quality is known.
        if (startSegment) {
            playSegmentStart = System.currentTimeMillis();
        } else {
            //暂停和stop下停止计算此次播放时间
            if (playSegmentStart != 0) {
                long segment = (System.currentTimeMillis() - playSegmentStart) / 1000;
                if (currentQuality == VideoPlayQuality.ORIGINAL) {
                    originalPlayDuration += segment;
                } else if(currentQuality == VideoPlayQuality.SMOOTH){
                    smoothPlayDuration += segment;
                }
                playSegmentStart = 0;
            }
        }
    }

    private void recordLoadTimes() {
        if(null != videoStatistics) {
            // sdkInitDuration runs from the last startPlayback to now, and netdiskInitDuration is
            // the info load time. Both marks are then zeroed, so a later prepare without a new
            // load records 0.
            if(requestTime > 0) {
                videoStatistics.sdkInitDuration = System.currentTimeMillis() - requestTime;
            }
            videoStatistics.netdiskInitDuration = loadEndTime - loadStartTime;
            loadStartTime = loadEndTime = 0;


        }
    }
            
    private String getPlayerCacheDir() {
        // The native player libraries are looked for in the app's private files directory.
        return BaseApplication.getInstance().getFilesDir().getAbsolutePath();
    }

}
