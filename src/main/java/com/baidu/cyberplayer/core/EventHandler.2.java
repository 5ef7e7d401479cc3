package com.baidu.cyberplayer.core;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.cyberplayer.utils.Logger;
import com.baidu.cyberplayer.utils.Pinger;
import com.baidu.cyberplayer.utils.StatisticProcessor;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivers player events to listeners on this looper's thread. message.what selects the event, and
 * arg1 and arg2 carry its values.
 */
class EventHandler extends Handler {
    private JSONObject statsJson;
    final CyberPlayerCore core;
    private CyberPlayerCore player;

    /**
     * dcPlayer supplies the listeners. dcore is the player passed to them and the one that is
     * stopped.
     */
    public EventHandler(CyberPlayerCore dcPlayer, CyberPlayerCore dcore, Looper looper) {
        super(looper);
        core = dcPlayer;
        player = dcore;
    }

    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                // Prepared info reaches native code before the listener is called.
                core.onNativeMsgSend(32818, CyberPlayerCore.preparedInfo);
                if (core.preparedListener != null) {
                    core.preparedListener.onPrepared(player);
                }
                break;

            case 2:
                int i;
                // The player is stopped before any listener runs.
                player.stopPlayer();
                if (core.completionListener != null) {
                    core.completionListener.onCompletion(player);
                    Logger.info("CyberPlayerCore", "CyberPlayer on complete->listener oncomplete");
                }

                if (core.completionWithParamListener != null) {
                    core.completionWithParamListener.onCompletionWithParam(player, message.arg1);
                    Logger.info("CyberPlayerCore", "CyberPlayer on complete->listener oncomplete");
                }

                if (core.mPlayStartTime != -1L) {
                    // Whole seconds, truncated: 2500 ms gives 2. A start time of -1 reports 0.
                    i = (int) ((System.currentTimeMillis() - core.mPlayStartTime) / 1000.0);
                    Logger.debug("CyberPlayerCore", "Video play duration: " + i);
                } else {
                    Logger.warn("CyberPlayerCore", "No duration infomation!");
                    i = 0;
                }
                // The report is sent only when the native context exists. A JSON failure skips the
                // report and logs it.
                statsJson = new JSONObject();
                try {
                    statsJson.put("04", core.mPlayId);
                    statsJson.put("05", CyberPlayerCore.statsValue05);
                    statsJson.put("06", CyberPlayerCore.statsValue06);
                    statsJson.put("07", CyberPlayerCore.statsValue07);
                    statsJson.put("08", i);
                    statsJson.put("03", CyberPlayerCore.statsValue03);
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
                // The reset runs last, whether or not the report succeeded.
                core.resetState(false);
                break;

            case 3:
                if (core.bufferingUpdateListener != null) {
                    core.bufferingUpdateListener.onBufferingUpdate(player, message.arg1);
                }
                break;

            case 4:
                if (core.seekCompleteListener != null) {
                    core.seekCompleteListener.onSeekComplete(player);
                }
                break;

            case 5:
                if (core.videoSizeChangedListener != null) {
                    core.videoSizeChangedListener.onVideoSizeChanged(player, message.arg1, message.arg2);
                }
                break;

            case 6:
                if (core.statusChangedListener != null) {
                    core.statusChangedListener.onStatusChanged(player, message.arg1);
                }
                break;

            case 7:
                if (core.playingBufferCacheListener != null) {
                    core.playingBufferCacheListener.onPlayingBufferCache(player, message.arg1);
                }
                break;

            case 8:
                if (core.networkSpeedListener != null) {
                    core.networkSpeedListener.onNetworkSpeedUpdate(player, message.arg1);
                }
                break;

            case 9:
                if (core.logReportListener != null) {
                    core.logReportListener.onLogReport(player, CyberPlayerCore.logReportContent);
                }
                break;

            case 24:
                if (core.stutterLogListener != null) {
                    core.stutterLogListener.onReportVideoStutterLogByCore(player, CyberPlayerCore.stutterLog);
                }
                break;

            case 25:
                Logger.debug("CyberPlayerCore", "FILE_STORE_FINISHED\n");
                if (core.backupFileFinishListener != null) {
                    core.backupFileFinishListener.onBackupFileFinish(player, message.arg1);
                }
                break;

            case 35:
                Logger.debug("CyberPlayerCore", "P2PMODULE_USED\n");
                if (core.p2pUsedListener != null) {
                    core.p2pUsedListener.onP2pUsed(player, message.arg1);
                }
                break;

            case 38:
                Logger.debug("CyberPlayerCore", "INTO_AD_STATUS\n");
                if (core.preloadListener != null) {
                    core.preloadListener.onIntoPreload(player, message.arg1);
                }
                break;

            case 39:
                Logger.debug("CyberPlayerCore", "PRELOAD_PERCENT\n");
                if (core.preloadListener != null) {
                    core.preloadListener.onPreloadProgress(player, message.arg1);
                }
                break;

            case 40:
                Logger.debug("CyberPlayerCore", "PRELOAD_TIMEOUT\n");
                if (core.preloadListener != null) {
                    core.preloadListener.onPreloadTimeout(player);
                }
                break;

            case 41:
                Logger.debug("CyberPlayerCore", "PRELOAD_LOOPTIMES\n");
                if (core.preloadListener != null) {
                    core.preloadListener.onPreloadLoopTimes(player, message.arg1);
                }
                break;

            case 42:
                if (core.getKeyframeListener != null) {
                    // obj must hold a String, or the cast throws.
                    core.getKeyframeListener.onGetKeyframe(player, (String) message.obj);
                }
                break;

            case 43:
                if (core.videoTransStateListener != null) {
                    core.videoTransStateListener.onVideoTransState(player, message.arg1);
                }
                break;

            case 44:
                if (core.cropPreviewInitListener != null) {
                    core.cropPreviewInitListener.onCropPreviewInit(player, message.arg1);
                }
                break;

            case 45:
                if (core.firstFrameListener != null) {
                    core.firstFrameListener.onFirstFrameShow(player, CyberPlayerCore.firstFrameInfo);
                }
                break;

            case 100:
                boolean flag;
                player.stopPlayer();
                if (core.errorListener != null) {
                    // onError returning true suppresses onCompletion. onCompletionWithParam still
                    // runs and receives the error code.
                    flag = core.errorListener.onError(player, message.arg1, message.arg2);
                } else {
                    flag = false;
                }
                if (core.completionListener != null && !flag) {
                    core.completionListener.onCompletion(player);
                }

                if (core.completionWithParamListener != null) {
                    core.completionWithParamListener.onCompletionWithParam(player, message.arg1);
                }

                // Wakes one thread waiting on errorLock, after the listeners have run.
                synchronized (CyberPlayerCore.errorLock) {
                    CyberPlayerCore.errorLock.notify();
                }
                statsJson = new JSONObject();
                try {
                    statsJson.put("04", core.mPlayId);
                    statsJson.put("10", message.arg1);
                    statsJson.put("03", CyberPlayerCore.statsValue03);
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
                core.resetState(false);
                break;

            case 200:
                if (core.infoListener != null) {
                    core.infoListener.onInfo(player, message.arg1, message.arg2);
                }
                break;

            case 46:
                (new Pinger(CyberPlayerCore.mNativeContext)).ping(CyberPlayerCore.pingTarget, new Pinger.PingCallback() {
                    @Override
                    public void onResult(String s) {
                        core.nativeSendNetworkPingResult(s);
                    }
                });
                break;

            case 47:
                (new Pinger(CyberPlayerCore.mNativeContext)).ping(CyberPlayerCore.secondPingTarget, new Pinger.PingCallback() {
                    @Override
                    public void onResult(String s) {
                        core.nativeSendNetworkPingResult(s);
                    }
                });
                break;

            case 300:
                // recreate the video texture from the backed-up snapshot
                if (CyberPlayerCore.backupSnapshot == null || !CyberPlayerCore.surfaceReady || CyberPlayerCore.videoWidth <= 0 || CyberPlayerCore.videoHeight <= 0) {
                    CyberPlayerCore.creatingVpTex = false;
                    break;
                }
                // creatingVpTex stays true only while the rebuild runs, and every exit path clears
                // it.
                CyberPlayerCore.creatingVpTex = true;
                // A rebuild happens only when the surface has no buffer. If a buffer exists,
                // nothing is done.
                if (CyberPlayerCore.cpSurface.getVPBuf() == null) {
                    if (CyberPlayerCore.cpSurface == null || !CyberPlayerCore.surfaceReady) {
                        CyberPlayerCore.creatingVpTex = false;
                        break;
                    }
                    if (Build.VERSION.SDK_INT < 16 || CyberPlayerCore.renderMode == 1 || CyberPlayerCore.renderMode == 0) {
                        CyberPlayerCore.cpSurface.destroyVPTex();
                    }
                    // The native target is detached before a new buffer is created and attached.
                    CyberPlayerCore.nativeDetachVpTargetBuf();
                    if (CyberPlayerCore.cpSurface == null) {
                        CyberPlayerCore.creatingVpTex = false;
                        break;
                    }
                    CyberPlayerCore.cpSurface.checkShouldCreatTexture();
                    // On API 16 and above, modes other than 0 and 1 reuse the vpBuffer saved in
                    // surfaceDestroyed. Other cases create a new texture.
                    if (Build.VERSION.SDK_INT >= 16 && CyberPlayerCore.renderMode != 1 && CyberPlayerCore.renderMode != 0) {
                        CyberPlayerCore.cpSurface.setVideoDims(CyberPlayerCore.videoWidth, CyberPlayerCore.videoHeight, CyberPlayerCore.vpTexFormat, CyberPlayerCore.vpBuffer);
                    } else if (CyberPlayerCore.cpSurface != null) {
                        CyberPlayerCore.cpSurface.createVPTex(CyberPlayerCore.videoWidth, CyberPlayerCore.videoHeight, CyberPlayerCore.vpTexFormat);
                    }
                    // surfaceReady and cpSurface are checked again between steps, and losing
                    // either aborts the rebuild.
                    if (!CyberPlayerCore.surfaceReady) {
                        CyberPlayerCore.creatingVpTex = false;
                        break;
                    }
                    if (CyberPlayerCore.cpSurface == null || CyberPlayerCore.cpSurface.getVPBuf() == null) {
                        CyberPlayerCore.creatingVpTex = false;
                        break;
                    }
                    CyberPlayerCore.nativeSetVpTargetBuf(CyberPlayerCore.cpSurface.getVPBuf());
                    if (CyberPlayerCore.cpSurface == null) {
                        CyberPlayerCore.creatingVpTex = false;
                        break;
                    }
                    ByteBuffer bytebuffer = CyberPlayerCore.cpSurface.getVPBuf();
                    if (!CyberPlayerCore.surfaceReady) {
                        CyberPlayerCore.creatingVpTex = false;
                        break;
                    }
                    // The new buffer is filled before the frame is drawn.
                    core.updateVpBuffer(bytebuffer);
                    if (Build.VERSION.SDK_INT >= 16 && CyberPlayerCore.renderMode != 1 && CyberPlayerCore.renderMode != 0) {
                        CyberPlayerCore.cpSurface.onFrameUpdate();
                        CyberPlayerCore.creatingVpTex = false;
                        break;
                    }
                    if (CyberPlayerCore.cpSurface != null && CyberPlayerCore.surfaceReady) {
                        CyberPlayerCore.cpSurface.updateVPTex(0);
                        CyberPlayerCore.creatingVpTex = false;
                    } else {
                        CyberPlayerCore.creatingVpTex = false;
                    }
                    break;
                }
                CyberPlayerCore.creatingVpTex = false;
                break;

            default:
                break;
        }
    }
}
