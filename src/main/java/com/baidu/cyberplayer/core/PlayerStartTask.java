package com.baidu.cyberplayer.core;

import android.content.ContentValues;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.cyberplayer.media.ffmpeg.Base64Encoder;
import com.baidu.cyberplayer.media.ffmpeg.FFMpegPlayer;
import com.baidu.cyberplayer.utils.Logger;
import com.baidu.cyberplayer.utils.SessionUtils;

/**
 * Runnable that prepares the renderer, packs the player settings into key/value pairs and hands
 * them to nativeInitpath. Every failure path clears starting, sets PLAYER_IDLE and posts event 100
 * with a code: 304 for no surface, -1101 for no renderer, 301 for no path.
 */
class PlayerStartTask implements Runnable {
    final CyberPlayerCore owner;

    public PlayerStartTask(CyberPlayerCore owner, ContentValues paramValues) {
        this.owner = owner;
        this.params = null;
        this.params = paramValues;
    }

    private ContentValues params;

    @Override
    public void run() {
        String path, userAgent, referer;
        // With no params it returns without clearing starting or posting any event.
        if (null == params) {
            return;
        }

        if (!CyberPlayerCore.surfaceCreated) {
            // Waits only when a renderer exists but its buffer is not allocated yet. A renderer
            // that already has its buffer falls through without the wait.
            if (CyberPlayerCore.renderer != null && CyberPlayerCore.renderer.getVPBuf() == null) {
                synchronized (CyberPlayerCore.surfaceLock) {
                    try {
                        // Waits at most 5000 ms, less if surfaceLock is notified. An interrupt is
                        // only logged, and surfaceCreated is checked again below either way.
                        CyberPlayerCore.surfaceLock.wait(5000);
                    } catch (final InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (!CyberPlayerCore.surfaceCreated) {
                    CyberPlayerCore.starting = false; // last start fail
                    CyberPlayerCore.state = CyberPlayerCore.PlayerState.PLAYER_IDLE;
                    CyberPlayerCore.postEvent(100, 304, 0);
                    Logger.e("CyberPlayerCore", "surface create fail 2");
                    return;
                }
            } else if (!CyberPlayerCore.hasSurface) {
                CyberPlayerCore.starting = false; // last start fail
                CyberPlayerCore.state = CyberPlayerCore.PlayerState.PLAYER_IDLE;
                CyberPlayerCore.postEvent(100, 304, 0);
                Logger.e("CyberPlayerCore", "surface create fail 3");
                return;
            }

        }

        // Checked after the surface checks because they allow a null renderer when a surface
        // already exists.
        if (CyberPlayerCore.renderer == null) {
            CyberPlayerCore.starting = false;
            CyberPlayerCore.state = CyberPlayerCore.PlayerState.PLAYER_IDLE;
            CyberPlayerCore.postEvent(100, -1101, 0);
            return;
        }

        // The renderer is reset on every start, so rotation returns to 0 and the display mode is
        // taken from owner again.
        CyberPlayerCore.renderer.init();
        CyberPlayerCore.renderer.setRotateAngle(0);
        CyberPlayerCore.renderer.setDisplayMode(owner.displayMode);

        path = params.getAsString("path");
        userAgent = params.getAsString("User-Agent");
        referer = params.getAsString("Referer");
        String httpHeader = params.getAsString("http-header");
        String subFilePath = params.getAsString("subfile");
        String fileSavePath = params.getAsString("savepath");
        // Key/value pairs handed to the native player; slots 0 and 1 are reserved for the HTTP header
        int keyCount = 2;
        // At most 66 of the 80 slots are filled. That is 2 reserved, 56 from the other optional
        // and fixed pairs, and 6 from keyframe. Slots 0 and 1 stay null when there is no header,
        // and every slot from keyCount on stays null. New pairs must keep the total within 80.
        String[] keyValues = new String[80];
        if (httpHeader != null) {
            keyValues[0] = "key-http-header";
            keyValues[1] = httpHeader;
        }

        keyValues[keyCount++] = "key-android-version";
        keyValues[keyCount++] = String.valueOf(android.os.Build.VERSION.SDK_INT);
        keyValues[keyCount++] = "key-decode-mode";
        keyValues[keyCount++] = String.valueOf(CyberPlayerCore.getDecodeMode());
        keyValues[keyCount++] = "key-enable-dolby";
        keyValues[keyCount++] = CyberPlayerCore.dolbyEnabled ? "1" : "0";

        if (null != subFilePath) {
            keyValues[keyCount++] = "key-ext-subfile";
            keyValues[keyCount++] = subFilePath;
        }
        if (null != fileSavePath) {
            keyValues[keyCount++] = "key-file-savepath";
            keyValues[keyCount++] = fileSavePath;
        }
        if (CyberPlayerCore.userLevel > 0) {
            keyValues[keyCount++] = "key-user-level";
            keyValues[keyCount++] = String.valueOf(CyberPlayerCore.userLevel);
        }
        if (CyberPlayerCore.newCacheFlag) {
            keyValues[keyCount++] = "key-newCache-flag";
            keyValues[keyCount++] = String.valueOf(CyberPlayerCore.newCacheFlag);
        }
        if (CyberPlayerCore.limitedSpeedKb > 0) {
            keyValues[keyCount++] = "key-limited-speedkb";
            keyValues[keyCount++] = String.valueOf(CyberPlayerCore.limitedSpeedKb);
        }
        if (CyberPlayerCore.pauseSecond > 0) {
            keyValues[keyCount++] = "key-pause-second";
            keyValues[keyCount++] = String.valueOf(CyberPlayerCore.pauseSecond);
        }
        if (CyberPlayerCore.pauseDuration > 0) {
            keyValues[keyCount++] = "key-pause-duration";
            keyValues[keyCount++] = String.valueOf(CyberPlayerCore.pauseDuration);
        }
        // The p2p values are used once and cleared, so a later start sends them only if they are
        // set again. The mode flag is sent only together with mediainfo.
        if (null != CyberPlayerCore.p2pMediaInfo) {
            keyValues[keyCount++] = "key-p2p-mediainfo";
            keyValues[keyCount++] = CyberPlayerCore.p2pMediaInfo;
            CyberPlayerCore.p2pMediaInfo = null;
            if (null != CyberPlayerCore.p2pIpPort) {
                keyValues[keyCount++] = "key-p2p-ip-port";
                keyValues[keyCount++] = CyberPlayerCore.p2pIpPort;
                CyberPlayerCore.p2pIpPort = null;
                Logger.info("CyberPlayerCore", "set mP2pIpPort");
            } else {
                Logger.info("CyberPlayerCore", "mP2pIpPort is NULL");
            }

            keyValues[keyCount++] = "key-p2p-modeflag";
            keyValues[keyCount++] = CyberPlayerCore.p2pModeFlag ? "1" : "0";
            Logger.info("CyberPlayerCore", "set key-p2p-modeflag");
        }
        keyValues[keyCount++] = "key-enable-hls-local-cache";
        keyValues[keyCount++] = CyberPlayerCore.hlsLocalCache ? "1" : "0";
        keyValues[keyCount++] = "key-enable-long-connection";
        keyValues[keyCount++] = CyberPlayerCore.longConnection ? "1" : "0";

        keyValues[keyCount++] = "key-current-video-quality";
        keyValues[keyCount++] = String.valueOf(CyberPlayerCore.currentVideoQuality);
        if (null != CyberPlayerCore.currentVideoToken) {
            keyValues[keyCount++] = "key-current-video-token";
            keyValues[keyCount++] = CyberPlayerCore.currentVideoToken;
        }
        if (null != CyberPlayerCore.preloadUrl) {
            keyValues[keyCount++] = "key-preload-url";
            keyValues[keyCount++] = CyberPlayerCore.preloadUrl;
        }

        keyValues[keyCount++] = "key-cache-size";
        // A zero cacheSize is sent as 3, and a zero maxCacheTime below is sent as 60.
        keyValues[keyCount++] = String.valueOf(CyberPlayerCore.cacheSize != 0 ? CyberPlayerCore.cacheSize : 3);

        keyValues[keyCount++] = "key-max-cache-time";
        keyValues[keyCount++] = String.valueOf(CyberPlayerCore.maxCacheTime != 0 ? CyberPlayerCore.maxCacheTime : 60);

        if (CyberPlayerCore.uincomParam != null) {
            keyValues[keyCount++] = "key_uincom_param";
            keyValues[keyCount++] = CyberPlayerCore.uincomParam;
        }

        // The three keyframe pairs are sent only when all three fields are set, never partly.
        if (CyberPlayerCore.keyframeUrl != null && CyberPlayerCore.keyframePath != null && CyberPlayerCore.keyframeFolder != null) {
            keyValues[keyCount++] = "key-keyframe-path";
            keyValues[keyCount++] = CyberPlayerCore.keyframePath;
            keyValues[keyCount++] = "key-keyframe-folder";
            keyValues[keyCount++] = CyberPlayerCore.keyframeFolder;
            keyValues[keyCount++] = "key-keyframe-url";
            keyValues[keyCount++] = CyberPlayerCore.keyframeUrl;
        }

        keyValues[keyCount++] = "crop-preview-start";
        keyValues[keyCount++] = String.valueOf(CyberPlayerCore.cropPreviewStart);

        keyValues[keyCount++] = "crop-preview-end";
        keyValues[keyCount++] = String.valueOf(CyberPlayerCore.cropPreviewEnd);

        keyValues[keyCount++] = "audio-is-mute";
        keyValues[keyCount++] = String.valueOf(CyberPlayerCore.audioMute);

        keyValues[keyCount++] = "audio-volume-percent";
        keyValues[keyCount++] = String.valueOf(CyberPlayerCore.volumePercent);

        keyValues[keyCount++] = "key-play-loop";
        keyValues[keyCount++] = String.valueOf(CyberPlayerCore.playLoop);

        keyValues[keyCount++] = "key-statics-stutter";
        keyValues[keyCount++] = String.valueOf(CyberPlayerCore.statisticsStutter);

        keyValues[keyCount++] = "key-video-source";
        keyValues[keyCount++] = String.valueOf(CyberPlayerCore.videoSource);

        keyValues[keyCount++] = "key-statics-frame-show";
        keyValues[keyCount++] = String.valueOf(CyberPlayerCore.statisticsFrameShow);

        if (path != null) {
            if ((CyberPlayerCore.ffmpegPlayer != null) && owner.isLocalProxyNeeded(path) && CyberPlayerCore.localProxyEnabled) {
                // Route the stream through the local proxy
                FFMpegPlayer.start(CyberPlayerCore.proxyHost, 10, CyberPlayerCore.proxyCachePath, 0);
                int port = FFMpegPlayer.getPort();
                FFMpegPlayer.getMode();
                path = "http://127.0.0.1:" + port + "" + path;
                if (!TextUtils.isEmpty(path)) {
                    if (path.toLowerCase().startsWith("http")) {
                        path.indexOf("?");
                        // Appends the session id as a new query parameter. "…/v.m3u8" becomes
                        // "…/v.m3u8?msessionid=…", and "…?a=1" becomes "…?a=1&msessionid=…".
                        if (path.indexOf("?") > -1) {
                            path = path + "&";
                        } else {
                            path = path + "?";
                        }
                        // Newlines are stripped from the Base64 text so the id stays on one line
                        // inside the URL.
                        String id = Base64Encoder.encode(SessionUtils.getSessionId(CyberPlayerCore.mNativeContext)
                                .getBytes(), 0)
                                .replace("\n", "")
                                .trim();
                        path = path + "msessionid" + "=" + id;
                    }
                }
            }
            owner.currentUrl = path;
            // When the proxy is used, lastUrl holds the proxied URL, not the caller's path.
            CyberPlayerCore.lastUrl = owner.currentUrl;

            // Busy-wait until the renderer provides a surface for the hardware decoder
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                if (CyberPlayerCore.surfaceMode != 1 && CyberPlayerCore.surfaceMode != 0) {
                    while (CyberPlayerCore.renderer.getSurface() == null) {
                    }
                }
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                if (CyberPlayerCore.surfaceMode != 1 && CyberPlayerCore.surfaceMode != 0) {
                    // The surface is given to MediaCodecAdapter before nativeInitpath runs. This
                    // only happens on Jelly Bean or later and for surface modes other than 0 and
                    // 1.
                    MediaCodecAdapter.setConfigSurface(CyberPlayerCore.renderer.getSurface());
                }
            }

            owner.nativeInitpath(0, path, userAgent, referer, keyValues);
        } else {
            CyberPlayerCore.starting = false; // last start fail
            CyberPlayerCore.state = CyberPlayerCore.PlayerState.PLAYER_IDLE;
            CyberPlayerCore.postEvent(100, 301, 0);
        }
    }
}
