/*
 * Estimates a video's bitrate from its size and duration and reports whether it goes above a
 * threshold.
 */
package com.baidu.cloudenterprise.base.utils;

public class VideoStorageChecker {
    /**
     * 根据视频大小和时长计算码率(kbps)，与tfValue比较
     * @param size 视频大小
     * @param duration 视频时长
     * @param tfValue 码率阈值
     * @return 码率不超过tfValue时返回false，否则返回true
     */
    public static boolean isTFCardInsufficient(long size, long duration, long tfValue) {
        String sample = "needTFVideo.size:" + size + ",duration:" + duration + ",tfValue:" + tfValue;
        // The result stays true when any input is zero or negative, so invalid values count as
        // insufficient.
        boolean result = true;
        // 视频时长、视频大小、tfValue均大于0时才进行计算
        if (0 < duration && 0 < size && 0 < tfValue) {
            // Integer division truncates: size 10,000,000 and duration 100 give
            // 80,000,000/100/1000 = 800, so a tfValue of 1000 yields false.
            sample = "needTFVideo.result:" + size * 8 / duration / 1000;
            // 码率未超过tfValue
            if (size * 8 / duration / 1000 <= tfValue) {
                result = false;
            }
        }
        return result;
    }
}
