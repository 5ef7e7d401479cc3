/*
 * Prepares and launches native playback for one request held in a ContentValues, as a Runnable.
 * run first makes sure the shared static surface on CyberPlayerCore is usable, waiting up to five
 * seconds on mSurfaceLock when needed. Any failure resets mStarting and mState to PLAYER_IDLE and
 * reports an event. On success it resets the surface, builds a flat array of alternating key and
 * value strings from the request and from static CyberPlayerCore settings, and may rewrite the
 * path to go through a loopback proxy. It then hands everything to owner.nativeInitpath, and it
 * clears the p2p fields it reads so they apply to one start only.
 */
package com.baidu.cyberplayer.core;

import android.content.ContentValues;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.cyberplayer.media.ffmpeg.Base64Encoder;
import com.baidu.cyberplayer.media.ffmpeg.FFMpegPlayer;
import com.baidu.cyberplayer.utils.Logger;
import com.baidu.cyberplayer.utils.SessionUtils;

/**
 * Pairs the owning core instance with the request values; run reads the keys "path", "User-Agent",
 * "Referer", "http-header", "subfile" and "savepath", and any of them may be absent, in which case
 * getAsString yields null.
 */
class PlayerStartTask implements Runnable {
    final CyberPlayerCore owner;

    /**
     * A null paramValues makes run return at once without touching any player state.
     */
    public PlayerStartTask(CyberPlayerCore owner, ContentValues paramValues) {
        this.owner = owner;
        this.params = null;
        this.params = paramValues;
    }

    private ContentValues params;

    @Override
    public void run() {
        String path, userAgent, referer;
        // Returning here leaves mStarting and mState exactly as the caller set them, so no failure
        // event is sent.
        if (null == params) {
            return;
        }

        if (!CyberPlayerCore.mHasSurface) {
            // Waiting is tried only when a surface object exists but has no video buffer yet;
            // wait(5000) ends on a notify of mSurfaceLock or after five seconds, and an interrupt
            // only prints the trace, so every path falls through to the re-check of mHasSurface
            // below.
            if (CyberPlayerCore.mSurface != null && CyberPlayerCore.mSurface.getVPBuf() == null) {
                synchronized (CyberPlayerCore.mSurfaceLock) {
                    try {
                        CyberPlayerCore.mSurfaceLock.wait(5000);
                    } catch (final InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // A timeout without mHasSurface becoming true counts as a failed start, reported
                // as event 100 with 304.
                if (!CyberPlayerCore.mHasSurface) {
                    CyberPlayerCore.mStarting = false; // last start fail
                    CyberPlayerCore.mState = PlayerState.PLAYER_IDLE;
                    CyberPlayerCore.sendEvent(100, 304, 0);
                    Logger.e("CyberPlayerCore", "surface create fail 2");
                    return;
                }
            } else if (!CyberPlayerCore.mHasSurface) {
                CyberPlayerCore.mStarting = false; // last start fail
                CyberPlayerCore.mState = PlayerState.PLAYER_IDLE;
                CyberPlayerCore.sendEvent(100, 304, 0);
                Logger.e("CyberPlayerCore", "surface create fail 3");
                return;
            }

        }

        // mHasSurface can be true while mSurface is null, so this separate check reports event 100
        // with -1101.
        if (CyberPlayerCore.mSurface == null) {
            CyberPlayerCore.mStarting = false;
            CyberPlayerCore.mState = PlayerState.PLAYER_IDLE;
            CyberPlayerCore.sendEvent(100, -1101, 0);
            return;
        }

        // The surface is reset for every start, with rotation back to 0 and the owner's current
        // display mode.
        CyberPlayerCore.mSurface.init();
        CyberPlayerCore.mSurface.setRotateAngle(0);
        CyberPlayerCore.mSurface.setDisplayMode(owner.mDisplayMode);

        path = params.getAsString("path");
        userAgent = params.getAsString("User-Agent");
        referer = params.getAsString("Referer");
        String httpHeader = params.getAsString("http-header");
        String subFilePath = params.getAsString("subfile");
        String fileSavePath = params.getAsString("savepath");
        // Key/value pairs handed to the native player; slots 0 and 1 are reserved for the HTTP header
        int keyCount = 2;
        // 80 slots hold up to 40 pairs, and unused slots stay null. The 16 unconditional pairs
        // bring keyCount to 34 (2 reserved plus 32), and with every optional pair present it
        // reaches 66.
        String[] keyValues = new String[80];
        if (httpHeader != null) {
            keyValues[0] = "key-http-header";
            keyValues[1] = httpHeader;
        }

        keyValues[keyCount++] = "key-android-version";
        keyValues[keyCount++] = String.valueOf(android.os.Build.VERSION.SDK_INT);
        keyValues[keyCount++] = "key-decode-mode";
        keyValues[keyCount++] = String.valueOf(CyberPlayerCore.getRenderMode());
        keyValues[keyCount++] = "key-enable-dolby";
        keyValues[keyCount++] = CyberPlayerCore.mAudioPassthrough ? "1" : "0";

        if (null != subFilePath) {
            keyValues[keyCount++] = "key-ext-subfile";
            keyValues[keyCount++] = subFilePath;
        }
        if (null != fileSavePath) {
            keyValues[keyCount++] = "key-file-savepath";
            keyValues[keyCount++] = fileSavePath;
        }
        // This pair and the next four conditional pairs are added only when the static value is
        // positive, so zero or negative values leave the native defaults in place.
        if (CyberPlayerCore.mBufferMode > 0) {
            keyValues[keyCount++] = "key-user-level";
            keyValues[keyCount++] = String.valueOf(CyberPlayerCore.mBufferMode);
        }
        if (CyberPlayerCore.mBufferFlag) {
            keyValues[keyCount++] = "key-newCache-flag";
            keyValues[keyCount++] = String.valueOf(CyberPlayerCore.mBufferFlag);
        }
        if (CyberPlayerCore.mBufferSizeA > 0) {
            keyValues[keyCount++] = "key-limited-speedkb";
            keyValues[keyCount++] = String.valueOf(CyberPlayerCore.mBufferSizeA);
        }
        if (CyberPlayerCore.mMaxRetry > 0) {
            keyValues[keyCount++] = "key-pause-second";
            keyValues[keyCount++] = String.valueOf(CyberPlayerCore.mMaxRetry);
        }
        if (CyberPlayerCore.mRetryInterval > 0) {
            keyValues[keyCount++] = "key-pause-duration";
            keyValues[keyCount++] = String.valueOf(CyberPlayerCore.mRetryInterval);
        }
        // The p2p values are consumed: each is cleared after copying, so a later start without
        // freshly set values omits them. The ip-port and modeflag pairs are only sent together
        // with mediainfo.
        if (null != CyberPlayerCore.mP2pParams) {
            keyValues[keyCount++] = "key-p2p-mediainfo";
            keyValues[keyCount++] = CyberPlayerCore.mP2pParams;
            CyberPlayerCore.mP2pParams = null;
            if (null != CyberPlayerCore.mP2pIpPort) {
                keyValues[keyCount++] = "key-p2p-ip-port";
                keyValues[keyCount++] = CyberPlayerCore.mP2pIpPort;
                CyberPlayerCore.mP2pIpPort = null;
                Logger.info("CyberPlayerCore", "set mP2pIpPort");
            } else {
                Logger.info("CyberPlayerCore", "mP2pIpPort is NULL");
            }

            keyValues[keyCount++] = "key-p2p-modeflag";
            keyValues[keyCount++] = CyberPlayerCore.mP2pIsOriginal ? "1" : "0";
            Logger.info("CyberPlayerCore", "set key-p2p-modeflag");
        }
        keyValues[keyCount++] = "key-enable-hls-local-cache";
        keyValues[keyCount++] = CyberPlayerCore.mUseDiskCache ? "1" : "0";
        keyValues[keyCount++] = "key-enable-long-connection";
        keyValues[keyCount++] = CyberPlayerCore.mLongConnection ? "1" : "0";

        keyValues[keyCount++] = "key-current-video-quality";
        keyValues[keyCount++] = String.valueOf(CyberPlayerCore.mCurrentVideoQuality);
        if (null != CyberPlayerCore.mPlaybackInfo) {
            keyValues[keyCount++] = "key-current-video-token";
            keyValues[keyCount++] = CyberPlayerCore.mPlaybackInfo;
        }
        if (null != CyberPlayerCore.mCacheHost) {
            keyValues[keyCount++] = "key-preload-url";
            keyValues[keyCount++] = CyberPlayerCore.mCacheHost;
        }

        // Zero means unset here, so key-cache-size falls back to 3 and key-max-cache-time, below,
        // to 60.
        keyValues[keyCount++] = "key-cache-size";
        keyValues[keyCount++] = String.valueOf(CyberPlayerCore.mCachePort != 0 ? CyberPlayerCore.mCachePort : 3);

        keyValues[keyCount++] = "key-max-cache-time";
        keyValues[keyCount++] = String.valueOf(CyberPlayerCore.mCacheTimeout != 0 ? CyberPlayerCore.mCacheTimeout : 60);

        if (CyberPlayerCore.mUincomParam != null) {
            keyValues[keyCount++] = "key_uincom_param";
            keyValues[keyCount++] = CyberPlayerCore.mUincomParam;
        }

        // The three keyframe pairs are all-or-nothing; if any one of the URL, path or folder is
        // null, none of them is sent.
        if (CyberPlayerCore.mKeyframeUrl != null && CyberPlayerCore.mKeyframePath != null && CyberPlayerCore.mKeyframeFolder != null) {
            keyValues[keyCount++] = "key-keyframe-path";
            keyValues[keyCount++] = CyberPlayerCore.mKeyframePath;
            keyValues[keyCount++] = "key-keyframe-folder";
            keyValues[keyCount++] = CyberPlayerCore.mKeyframeFolder;
            keyValues[keyCount++] = "key-keyframe-url";
            keyValues[keyCount++] = CyberPlayerCore.mKeyframeUrl;
        }

        keyValues[keyCount++] = "crop-preview-start";
        keyValues[keyCount++] = String.valueOf(CyberPlayerCore.mCropPreviewStart);

        keyValues[keyCount++] = "crop-preview-end";
        keyValues[keyCount++] = String.valueOf(CyberPlayerCore.mCropPreviewEnd);

        keyValues[keyCount++] = "audio-is-mute";
        keyValues[keyCount++] = String.valueOf(CyberPlayerCore.mMuted);

        keyValues[keyCount++] = "audio-volume-percent";
        keyValues[keyCount++] = String.valueOf(CyberPlayerCore.mVolume);

        keyValues[keyCount++] = "key-play-loop";
        keyValues[keyCount++] = String.valueOf(CyberPlayerCore.mPlayLoop);

        keyValues[keyCount++] = "key-statics-stutter";
        keyValues[keyCount++] = String.valueOf(CyberPlayerCore.mStatisticsStutter);

        keyValues[keyCount++] = "key-video-source";
        keyValues[keyCount++] = String.valueOf(CyberPlayerCore.mVideoSource);

        keyValues[keyCount++] = "key-statics-frame-show";
        keyValues[keyCount++] = String.valueOf(CyberPlayerCore.mStatisticsFrameShow);

        // A missing path skips the native call entirely and is reported as event 100 with 301.
        if (path != null) {
            if ((CyberPlayerCore.mFfmpegPlayer != null) && owner.isQiyiM3u8Url(path) && CyberPlayerCore.mUseP2p) {
                // Route the stream through the local proxy
                FFMpegPlayer.start(CyberPlayerCore.mP2pServerName, 10, CyberPlayerCore.mP2pCachePath, 0);
                int port = FFMpegPlayer.getPort();
                FFMpegPlayer.getMode();
                path = "http://127.0.0.1:" + port + "" + path;
                if (!TextUtils.isEmpty(path)) {
                    if (path.toLowerCase().startsWith("http")) {
                        path.indexOf("?");
                        // Chooses "&" when the URL already has a query string and "?" otherwise,
                        // so msessionid is appended as a valid query parameter.
                        if (path.indexOf("?") > -1) {
                            path = path + "&";
                        } else {
                            path = path + "?";
                        }
                        // The session id is Base64-encoded with newlines stripped and trimmed, so
                        // it fits on a single line of the query string.
                        String id = Base64Encoder.encode(SessionUtils.getSessionId(CyberPlayerCore.mNativeContext)
                                .getBytes(), 0)
                                .replace("\n", "")
                                .trim();
                        path = path + "msessionid" + "=" + id;
                    }
                }
            }
            // The final URL, including any proxy rewrite, is recorded both on the owner and in the
            // static mLastUrl.
            owner.mCurrentUrl = path;
            CyberPlayerCore.mLastUrl = owner.mCurrentUrl;

            // Busy-wait until the renderer provides a surface for the hardware decoder
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                // This wait applies only on API 16 and above, and only for render modes other than
                // 0 and 1.
                if (CyberPlayerCore.mRenderMode != 1 && CyberPlayerCore.mRenderMode != 0) {
                    while (CyberPlayerCore.mSurface.getSurface() == null) {
                    }
                }
            }

            // Under the same condition, the surface is handed to MediaCodecAdapter before
            // nativeInitpath, so the decoder has it to configure against when native init starts.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                if (CyberPlayerCore.mRenderMode != 1 && CyberPlayerCore.mRenderMode != 0) {
                    MediaCodecAdapter.setConfigSurface(CyberPlayerCore.mSurface.getSurface());
                }
            }

            // The whole 80-slot array is passed, null slots included, and the first argument is 0.
            owner.nativeInitpath(0, path, userAgent, referer, keyValues);
        } else {
            // Same idle reset as the surface failures above, so a new start can be attempted.
            CyberPlayerCore.mStarting = false; // last start fail
            CyberPlayerCore.mState = PlayerState.PLAYER_IDLE;
            CyberPlayerCore.sendEvent(100, 301, 0);
        }
    }
}
