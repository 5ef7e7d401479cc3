/*
 * Receives the '#'-separated ping report built by PingTask.
 */
package com.baidu.cyberplayer.utils;

public interface PingCallback {
    void onResult(String result);
}
