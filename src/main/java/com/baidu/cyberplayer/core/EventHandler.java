/*
 * Runs a player's prepare in two stages and turns a core's numbered events into listener calls,
 * all on the looper it was built with. Stage one marks the player as sniffing metadata, may probe
 * the source, then posts stage two. Stage two marks it preparing, hands the source to MediaPlayer
 * or the core (possibly rewritten into a cloud transcoding request), and starts asynchronous
 * preparation; the prepared callbacks in CyberPlayer then move it to playing. In a core's handler,
 * completion and error events stop the target, notify listeners, report statistics and reset the
 * core. Case 300 rebuilds the video buffer from a saved frame using the core's static surface
 * state.
 */
package com.baidu.cyberplayer.core;

import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.cyberplayer.utils.Logger;
import com.baidu.cyberplayer.utils.MediaIdUtils;
import com.baidu.cyberplayer.utils.PingCallback;
import com.baidu.cyberplayer.utils.Pinger;
import com.baidu.cyberplayer.utils.StatisticProcessor;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's event handler. Built by a CyberPlayer, it runs prepare on the player's event thread
 * in two stages, so the possibly slow metadata probe never runs on the caller's thread. Built by a
 * CyberPlayerCore, it delivers the core's events to their listeners on this looper's thread:
 * message.what selects the event, and arg1 and arg2 carry its values.
 */
class EventHandler extends Handler {
    /**
     * Holds the statistics payload being built for a completion or error report; it is replaced
     * with a new object for each report.
     */
    private JSONObject statsJson;
    /**
     * The player whose prepare stages run here; null in a core's handler.
     */
    final CyberPlayer player;
    /**
     * In a core's handler, core supplies the listeners and target is the player passed to them and
     * the one that is stopped; both are null in a player's handler.
     */
    final CyberPlayerCore core;
    private CyberPlayerCore target;

    /**
     * Player handler: only the two prepare stages may arrive here, since core and target stay
     * null.
     */
    public EventHandler(CyberPlayer player, Looper looper) {
        super(looper);
        this.player = player;
        this.core = null;
    }

    /**
     * Core handler: player is null, so the prepare stages must never be sent to this instance.
     */
    public EventHandler(CyberPlayerCore dcPlayer, CyberPlayerCore dcore, Looper looper) {
        super(looper);
        this.player = null;
        core = dcPlayer;
        target = dcore;
    }

    @Override
    public void handleMessage(Message msg) {
        // Player stages use 1000 and 1001, above the core's event codes, so one switch serves both
        // kinds of handler.
        switch (msg.what) {
            case CyberPlayer.MEDIA_PREPARE_ASYNC:
                // The state is set before the probe, so stop() and reset() called meanwhile see
                // the sniffing state and remove any queued first-stage message.
                player.playerState = CyberPlayer.PlayerState.PLAYER_SNIFFERMETADATA;
                // Cleared so that stage two never uses metadata from an earlier source; null there
                // means no transcoding.
                player.metaData = null;

                // The probe runs only with auto transcoding on, in any decode mode, because stage
                // two reads the metadata only for that decision and for logging.
                if (player.autoVideoCloudTranscoding && player.core != null) {
                    player.metaData = player.core.nativeGetMetaData(player.dataSource);
                }

                // Queued as its own message rather than run inline, so release() can still drop it
                // with removeMessages after a slow probe.
                sendEmptyMessage(CyberPlayer.MEDIA_PREPARE_ASYNC + 1);
                break;

            case CyberPlayer.MEDIA_PREPARE_ASYNC + 1:
                // PREPARING is one of the two states in which start() and stop() act on the
                // underlying player.
                player.playerState = CyberPlayer.PlayerState.PLAYER_PREPARING;

                // Every mode other than DECODE_HW is logged as software decoding, including
                // DECODE_MHW and DECODE_MHW_AUTO.
                Logger.info(player.logTag, "current decode mode = " + (player.decodeMode == CyberPlayer.DECODE_HW ? "hw decode" : "sw decode"));
                Logger.info(player.logTag, "get metadata " + (player.metaData == null ? "fail" : "success"));

                if (player.decodeMode == CyberPlayer.DECODE_HW) {
                    if (player.mediaPlayer != null) {
                        try {
                            // Failures are only printed. The prepare step further down still runs,
                            // and its failure reaches the error listener.
                            player.mediaPlayer.setDataSource(player.dataSource);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (player.core != null) {
                        Logger.info(player.logTag, "auto video cloud transcoding mode = " + player.autoVideoCloudTranscoding);
                        if (player.autoVideoCloudTranscoding && player.metaData != null) {
                            // Only http and https sources are rewritten; local paths and other
                            // schemes are passed on unchanged.
                            if (player.dataSource.startsWith("http://") || player.dataSource.startsWith("https://")) {
                                // For example, with deviceAbility 0.3 a 1280x720 source exceeds
                                // 480x360 and yields "1073", while a 320x240 source yields null
                                // and is played as is; an ability of 0 or above 1 always yields
                                // null.
                                String resoluLevel = player.getResolutionLevel(player.metaData.getWidth(), player.metaData.getHeight());
                                if (resoluLevel != null) {
                                    // The media id is the hash of the original source; the signed
                                    // string joins id, level and source with underscores, and
                                    // encodeSign appends the secret key, URL-encodes the result
                                    // and hashes it.
                                    String src_mediaid = MediaIdUtils.hashString(player.dataSource);
                                    String sign = CyberPlayer.encodeSign(src_mediaid + "_" + resoluLevel + "_" + player.dataSource, CyberPlayer.baeSecretKey);
                                    // The request carries the access key, signature, media id,
                                    // output level and the URI-encoded original source as query
                                    // parameters.
                                    String cybertranUrl = "http://transcode.example/video?ak="
                                            + CyberPlayer.baeAccessKey + "&sign=" + sign
                                            + "&src_media_id=" + src_mediaid
                                            + "&output_format=" + resoluLevel + "&src=" + Uri.encode(player.dataSource);
                                    // The field itself is overwritten, so a later prepareAsync
                                    // without a new setDataSource starts from the transcoding
                                    // request, not the original source.
                                    player.dataSource = cybertranUrl;
                                }
                                Logger.info(player.logTag, "video resolution = " + player.metaData.getWidth() + "x" + player.metaData.getHeight() + ", " + (resoluLevel == null ? "noneed transcoding" : "need transcoding"));
                            }
                        }

                        if (player.core != null) {
                            player.core.setDataSource(player.dataSource);
                        }
                    }
                }

                // Data source handling above is complete; this second branch configures scaling
                // and starts asynchronous preparation.
                if (player.decodeMode == CyberPlayer.DECODE_HW) {
                    if (player.mediaPlayer != null) {
                        try {
                            // MediaPlayer.setVideoScalingMode exists only from API 16, so older
                            // devices keep the default scaling.
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                player.mediaPlayer.setVideoScalingMode(player.videoScalingMode);
                            }
                            player.mediaPlayer.prepareAsync();
                        } catch (Exception e) {
                            e.printStackTrace();
                            player.onError(player.mediaPlayer, CyberPlayer.MEDIA_ERROR_UNKNOWN, 0);
                        }
                    }
                } else {
                    if (player.core != null) {
                        // Scale and render mode must be set before prepareAsync; the decode mode
                        // value doubles as the core's render mode.
                        player.core.setScaleMode(player.videoScalingMode);
                        player.core.setRenderMode(player.decodeMode);
                        player.core.prepareAsync();
                    }
                }
                break;

            case 1:
                // Pushes the core's static mute flag to the native side before the prepared
                // listener runs.
                core.onNativeMsgSend(32818, CyberPlayerCore.mMuted);
                if (core.mPreparedListener != null) {
                    core.mPreparedListener.onPrepared(target);
                }
                break;

            case 2:
                int i;
                // The target is stopped before any listener runs.
                target.stop();
                if (core.mCompletionListener != null) {
                    core.mCompletionListener.onCompletion(target);
                    Logger.info("CyberPlayerCore", "CyberPlayer on complete->listener oncomplete");
                }

                if (core.mCompletionWithParamListener != null) {
                    core.mCompletionWithParamListener.onCompletionWithParam(target, msg.arg1);
                    Logger.info("CyberPlayerCore", "CyberPlayer on complete->listener oncomplete");
                }

                // mLastActionTime of -1 means no start time was recorded. For example, a start
                // 90,500 ms ago gives 90500 / 1000.0 = 90.5, truncated to 90 seconds.
                if (core.mLastActionTime != -1L) {
                    i = (int) ((System.currentTimeMillis() - core.mLastActionTime) / 1000.0);
                    Logger.debug("CyberPlayerCore", "Video play duration: " + i);
                } else {
                    Logger.warn("CyberPlayerCore", "No duration infomation!");
                    i = 0;
                }
                // The report uses the core's source and static values; it is sent only when
                // mNativeContext is set, otherwise just logged.
                statsJson = new JSONObject();
                try {
                    statsJson.put("04", core.mDataSource);
                    statsJson.put("05", CyberPlayerCore.mStatsValue05);
                    statsJson.put("06", CyberPlayerCore.mStatsValue06);
                    statsJson.put("07", CyberPlayerCore.mStatsValue07);
                    statsJson.put("08", i);
                    statsJson.put("03", CyberPlayerCore.mStatsValue03);
                    statsJson.put("01", "010101");
                    if (CyberPlayerCore.mNativeContext != null) {
                        StatisticProcessor.report(CyberPlayerCore.mNativeContext, statsJson);
                    } else {
                        Logger.debug("CyberPlayerCore", "StatisticProcessor context is null");
                    }
                } catch (JSONException jsonexception1) {
                    statsJson = null;
                    Logger.error("CyberPlayerCore", "error:" + jsonexception1.getMessage());
                }
                statsJson = null;
                // Resetting the core ends the playback cycle after every listener and the report
                // have run.
                core.reset();
                break;

            case 3:
                // Cases 3 to 8 pass msg.arg1 unchanged (case 5 also msg.arg2) and hand listeners
                // target, not core.
                if (core.mBufferingUpdateListener != null) {
                    core.mBufferingUpdateListener.onBufferingUpdate(target, msg.arg1);
                }
                break;

            case 4:
                if (core.mSeekCompleteListener != null) {
                    core.mSeekCompleteListener.onSeekComplete(target);
                }
                break;

            case 5:
                if (core.mVideoSizeChangedListener != null) {
                    core.mVideoSizeChangedListener.onVideoSizeChanged(target, msg.arg1, msg.arg2);
                }
                break;

            case 6:
                if (core.mStatusChangedListener != null) {
                    core.mStatusChangedListener.onStatusChanged(target, msg.arg1);
                }
                break;

            case 7:
                if (core.mPlayingBufferCacheListener != null) {
                    core.mPlayingBufferCacheListener.onPlayingBufferCache(target, msg.arg1);
                }
                break;

            case 8:
                if (core.mNetworkSpeedListener != null) {
                    core.mNetworkSpeedListener.onNetworkSpeedUpdate(target, msg.arg1);
                }
                break;

            case 9:
                if (core.mLogReportListener != null) {
                    // Cases 9, 24 and 45 pass a static string from the core, not a value carried
                    // in the message.
                    core.mLogReportListener.onLogReport(target, CyberPlayerCore.mPlaybackUrl);
                }
                break;

            case 24:
                if (core.mStutterLogListener != null) {
                    core.mStutterLogListener.onReportVideoStutterLogByCore(target, CyberPlayerCore.mCoverInfo);
                }
                break;

            case 25:
                Logger.debug("CyberPlayerCore", "FILE_STORE_FINISHED\n");
                if (core.mBackupFileListener != null) {
                    core.mBackupFileListener.onBackupFileFinish(target, msg.arg1);
                }
                break;

            case 35:
                Logger.debug("CyberPlayerCore", "P2PMODULE_USED\n");
                if (core.mP2pUsedListener != null) {
                    core.mP2pUsedListener.onP2pUsed(target, msg.arg1);
                }
                break;

            case 38:
                Logger.debug("CyberPlayerCore", "INTO_AD_STATUS\n");
                if (core.mPreloadListener != null) {
                    core.mPreloadListener.onIntoPreload(target, msg.arg1);
                }
                break;

            case 39:
                Logger.debug("CyberPlayerCore", "PRELOAD_PERCENT\n");
                if (core.mPreloadListener != null) {
                    core.mPreloadListener.onPreloadProgress(target, msg.arg1);
                }
                break;

            case 40:
                Logger.debug("CyberPlayerCore", "PRELOAD_TIMEOUT\n");
                if (core.mPreloadListener != null) {
                    core.mPreloadListener.onPreloadTimeout(target);
                }
                break;

            case 41:
                Logger.debug("CyberPlayerCore", "PRELOAD_LOOPTIMES\n");
                if (core.mPreloadListener != null) {
                    core.mPreloadListener.onPreloadLoopTimes(target, msg.arg1);
                }
                break;

            case 42:
                if (core.mKeyframeListener != null) {
                    // msg.obj must be a String or null; any other object throws ClassCastException
                    // here.
                    core.mKeyframeListener.onGetKeyframe(target, (String) msg.obj);
                }
                break;

            case 43:
                if (core.mVideoTransStateListener != null) {
                    core.mVideoTransStateListener.onVideoTransState(target, msg.arg1);
                }
                break;

            case 44:
                if (core.mCropPreviewListener != null) {
                    core.mCropPreviewListener.onCropPreviewInit(target, msg.arg1);
                }
                break;

            case 45:
                if (core.mFirstFrameListener != null) {
                    core.mFirstFrameListener.onFirstFrameShow(target, CyberPlayerCore.mStarLog);
                }
                break;

            case 100:
                boolean flag;
                // As with completion, the target is stopped before any listener runs.
                target.stop();
                if (core.mErrorListener != null) {
                    flag = core.mErrorListener.onError(target, msg.arg1, msg.arg2);
                } else {
                    flag = false;
                }
                // The completion listener runs only when no error listener is set or the error
                // listener returned false, that is, left the error unhandled.
                if (core.mCompletionListener != null && !flag) {
                    core.mCompletionListener.onCompletion(target);
                }

                // The parameter listener always runs, with the error code from arg1 as its value.
                if (core.mCompletionWithParamListener != null) {
                    core.mCompletionWithParamListener.onCompletionWithParam(target, msg.arg1);
                }

                synchronized (CyberPlayerCore.mPrepareNotifyLock) {
                    // Wakes at most one thread waiting on the core's static prepare lock.
                    CyberPlayerCore.mPrepareNotifyLock.notify();
                }
                statsJson = new JSONObject();
                try {
                    statsJson.put("04", core.mDataSource);
                    // The error report carries arg1, the error code, alongside the source.
                    statsJson.put("10", msg.arg1);
                    statsJson.put("03", CyberPlayerCore.mStatsValue03);
                    statsJson.put("01", "010201");
                    if (CyberPlayerCore.mNativeContext != null) {
                        StatisticProcessor.report(CyberPlayerCore.mNativeContext, statsJson);
                    } else {
                        Logger.debug("CyberPlayerCore", "on error StatisticProcessor context is null");
                    }
                } catch (JSONException jsonexception) {
                    statsJson = null;
                    Logger.error("CyberPlayerCore", "error:" + jsonexception.getMessage());
                }
                core.reset();
                break;

            case 200:
                if (core.mInfoListener != null) {
                    // The listener's boolean result is ignored here, unlike CyberPlayer.onInfo,
                    // which returns it.
                    core.mInfoListener.onInfo(target, msg.arg1, msg.arg2);
                }
                break;

            case 46:
                (new Pinger(CyberPlayerCore.mNativeContext)).ping(CyberPlayerCore.mStreamInfo, new PingCallback() {
                    @Override
                    public void onResult(String s) {
                        core.nativeSendNetworkPingResult(s);
                    }
                });
                break;

            case 47:
                (new Pinger(CyberPlayerCore.mNativeContext)).ping(CyberPlayerCore.mExtraInfo, new PingCallback() {
                    @Override
                    public void onResult(String s) {
                        core.nativeSendNetworkPingResult(s);
                    }
                });
                break;

            case 300:
                // recreate the video texture from the backed-up snapshot
                if (CyberPlayerCore.mFrameData == null || !CyberPlayerCore.mHasSurface || CyberPlayerCore.mVideoWidth <= 0 || CyberPlayerCore.mVideoHeight <= 0) {
                    CyberPlayerCore.mInCreatingSurface = false;
                    break;
                }
                // The flag stays true for the whole rebuild, and every exit path below sets it
                // back to false.
                CyberPlayerCore.mInCreatingSurface = true;
                // A rebuild happens only when a surface exists but has no video buffer; otherwise
                // control falls through to clear the flag.
                if (CyberPlayerCore.mSurface != null && CyberPlayerCore.mSurface.getVPBuf() == null) {
                    if (CyberPlayerCore.mSurface == null || !CyberPlayerCore.mHasSurface) {
                        CyberPlayerCore.mInCreatingSurface = false;
                        break;
                    }
                    // The texture path (API below 16, or render mode 0 or 1) destroys the old
                    // texture before the native side detaches its target buffer.
                    if (Build.VERSION.SDK_INT < 16 || CyberPlayerCore.mRenderMode == 1 || CyberPlayerCore.mRenderMode == 0) {
                        CyberPlayerCore.mSurface.destroyVPTex();
                    }
                    CyberPlayerCore.nativeDetachVpTargetBuf();
                    if (CyberPlayerCore.mSurface == null) {
                        CyberPlayerCore.mInCreatingSurface = false;
                        break;
                    }
                    CyberPlayerCore.mSurface.checkShouldCreatTexture();
                    // On API 16 and up with any other render mode, the surface is given the
                    // dimensions and the core's buffer; the texture path creates a new texture
                    // instead.
                    if (Build.VERSION.SDK_INT >= 16 && CyberPlayerCore.mRenderMode != 1 && CyberPlayerCore.mRenderMode != 0) {
                        CyberPlayerCore.mSurface.setVideoDims(CyberPlayerCore.mVideoWidth, CyberPlayerCore.mVideoHeight, CyberPlayerCore.mVideoFlags, CyberPlayerCore.mVpBuffer);
                    } else if (CyberPlayerCore.mSurface != null) {
                        CyberPlayerCore.mSurface.createVPTex(CyberPlayerCore.mVideoWidth, CyberPlayerCore.mVideoHeight, CyberPlayerCore.mVideoFlags);
                    }
                    if (!CyberPlayerCore.mHasSurface) {
                        CyberPlayerCore.mInCreatingSurface = false;
                        break;
                    }
                    // The static surface state is rechecked between steps, so a surface removed or
                    // detached midway ends the rebuild early.
                    if (CyberPlayerCore.mSurface == null || CyberPlayerCore.mSurface.getVPBuf() == null) {
                        CyberPlayerCore.mInCreatingSurface = false;
                        break;
                    }
                    // The new buffer is attached to the native side before the saved frame is
                    // copied in, so both refer to the same buffer.
                    CyberPlayerCore.nativeSetVpTargetBuf(CyberPlayerCore.mSurface.getVPBuf());
                    if (CyberPlayerCore.mSurface == null) {
                        CyberPlayerCore.mInCreatingSurface = false;
                        break;
                    }
                    ByteBuffer bytebuffer = CyberPlayerCore.mSurface.getVPBuf();
                    if (!CyberPlayerCore.mHasSurface) {
                        CyberPlayerCore.mInCreatingSurface = false;
                        break;
                    }
                    // Fills the buffer with the saved frame, then the branch below displays it
                    // with the call that matches its render path.
                    core.copyFrameToBuffer(bytebuffer);
                    if (Build.VERSION.SDK_INT >= 16 && CyberPlayerCore.mRenderMode != 1 && CyberPlayerCore.mRenderMode != 0) {
                        CyberPlayerCore.mSurface.onFrameUpdate();
                        CyberPlayerCore.mInCreatingSurface = false;
                        break;
                    }
                    if (CyberPlayerCore.mSurface != null && CyberPlayerCore.mHasSurface) {
                        // The texture path redraws from the updated buffer; passing 0 is the same
                        // value used for every rebuild.
                        CyberPlayerCore.mSurface.updateVPTex(0);
                        CyberPlayerCore.mInCreatingSurface = false;
                    } else {
                        CyberPlayerCore.mInCreatingSurface = false;
                    }
                    break;
                }
                CyberPlayerCore.mInCreatingSurface = false;
                break;

            default:
                break;
        }
    }
}
