/*
 * Static helpers for playback: one turns the plugin installer's state into a single plugin status,
 * and the other checks that a path names an existing regular file.
 */
package com.baidu.cloudenterprise.preview.video.util;

import android.content.Context;

import com.baidu.cloudenterprise.preview.video.VideoPlayerConstants;
import com.baidu.cloudenterprise.preview.video.plugin.VideoPluginInstaller;

import java.io.File;

/**
 * <p>Description  : 视频播放器-播放时插件下载检查工具类</p>
 */
public class VideoPluginChecker {
    public static VideoPlayerConstants.VideoPluginStatus getPluginStatus(Context context){
        // An install in progress takes precedence: with a plugin already ready it counts as an
        // upgrade, otherwise as a first download. With no install running, a ready plugin is
        // either installed or waiting to upgrade, and anything else still needs downloading.
        if (VideoPluginInstaller.getInstance().isInstalling()) {
            if (VideoPluginInstaller.getInstance().isPluginReady(context)) {
                return VideoPlayerConstants.VideoPluginStatus.UPGRADING;
            } else {
                return VideoPlayerConstants.VideoPluginStatus.DOWNLOADING;
            }
        } else if (VideoPluginInstaller.getInstance().isPluginReady(context)) {
            if (VideoPluginInstaller.getInstance().needsUpdate()){
                return VideoPlayerConstants.VideoPluginStatus.TO_UPGRADE;
            }
            return VideoPlayerConstants.VideoPluginStatus.INSTALLED;
        } else {
            return VideoPlayerConstants.VideoPluginStatus.TO_DOWNLOAD;
        }
    }
    
    /**
     * A null path returns false before any File is built, and a directory also fails.
     */
    public static boolean isValidFile(String filePath) {
        return filePath != null && null != filePath 
                && new File(filePath).exists() && !new File(filePath).isDirectory();
    }
}
