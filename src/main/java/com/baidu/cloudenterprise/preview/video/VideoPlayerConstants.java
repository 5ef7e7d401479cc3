package com.baidu.cloudenterprise.preview.video;

/**
 * Constants for video player.
 */
public class VideoPlayerConstants {

    
}
