package com.baidu.cyberplayer.core;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.cyberplayer.utils.Logger;
import com.baidu.cyberplayer.utils.MediaIdUtils;

import java.io.IOException;

/**
 * Runs prepare on the player's event thread in two stages, so the possibly slow metadata probe
 * never runs on the caller's thread.
 */
class EventHandler extends Handler {
    final CyberPlayer player;

    public EventHandler(CyberPlayer player, Looper looper) {
        super(looper);
        this.player = player;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case CyberPlayer.MEDIA_PREPARE_ASYNC:
                // Set before probing, so stop() or reset() called during the probe sees
                // SNIFFERMETADATA.
                player.playerState = CyberPlayer.PlayerState.PLAYER_SNIFFERMETADATA;
                player.metaData = null;

                if (player.autoVideoCloudTranscoding && player.core != null) {
                    // Metadata is fetched only when cloud transcoding is enabled. The probe blocks
                    // this thread until it returns.
                    player.metaData = player.core.nativeGetMetaData(player.dataSource);
                }

                // The second stage is queued behind any messages already posted rather than run
                // inline.
                sendEmptyMessage(CyberPlayer.MEDIA_PREPARE_ASYNC + 1);
                break;

            case CyberPlayer.MEDIA_PREPARE_ASYNC + 1:
                player.playerState = CyberPlayer.PlayerState.PLAYER_PREPARING;

                Logger.info(player.logTag, "current decode mode = " + (player.decodeMode == CyberPlayer.DECODE_HW ? "hw decode" : "sw decode"));
                Logger.info(player.logTag, "get metadata " + (player.metaData == null ? "fail" : "success"));

                if (player.decodeMode == CyberPlayer.DECODE_HW) {
                    if (player.mediaPlayer != null) {
                        try {
                            // Failures are only printed. The prepare step further down still runs.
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
                            // Only http and https sources are rewritten. Local and other schemes
                            // play unchanged.
                            if (player.dataSource.startsWith("http://") || player.dataSource.startsWith("https://")) {
                                String resoluLevel = player.getResolutionLevel(player.metaData.getWidth(), player.metaData.getHeight());
                                if (resoluLevel != null) {
                                    String src_mediaid = MediaIdUtils.hashString(player.dataSource);
                                    // The signature covers the hashed source id, the level and the
                                    // source URL, joined with underscores, plus the secret key.
                                    String sign = CyberPlayer.encodeSign(src_mediaid + "_" + resoluLevel + "_" + player.dataSource, CyberPlayer.baeSecretKey);
                                    String cybertranUrl = "http://transcode.example/video?ak="
                                            + CyberPlayer.baeAccessKey + "&sign=" + sign
                                            + "&src_media_id=" + src_mediaid
                                            + "&output_format=" + resoluLevel + "&src=" + player.dataSource;
                                    // Replaces the player's source, so later reads such as
                                    // checkAuthentication see the transcoding URL.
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

                if (player.decodeMode == CyberPlayer.DECODE_HW) {
                    if (player.mediaPlayer != null) {
                        try {
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                // The scaling mode must be applied before prepare, because
                                // setVideoScalingMode has no effect until this point.
                                player.mediaPlayer.setVideoScalingMode(player.videoScalingMode);
                            }
                            player.mediaPlayer.prepareAsync();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (player.core != null) {
                        player.core.setScalingMode(player.videoScalingMode);
                        // The core receives the decode mode only here, after the source is set and
                        // just before start.
                        player.core.setDecodeMode(player.decodeMode);
                        player.core.start();
                    }
                }
                break;
        }
    }
}
