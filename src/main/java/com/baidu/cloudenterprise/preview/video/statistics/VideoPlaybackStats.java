/*
 * Collects playback statistics for one video and serializes them into a single JSONObject: a list
 * of StutterRecord entries, error and SDK JSON arrays, and timing values. toJson returns null
 * unless at least one stutter, error or SDK entry exists. Only then are the scalar fields added,
 * and each is left out when it is empty or not positive. Each stutter goes through
 * StutterRecord.toJson, which sorts that record's speed list.
 */
package com.baidu.cloudenterprise.preview.video.statistics;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Description: 视频播放打点数据.
 */

public class VideoPlaybackStats {

    public ArrayList<Long> stutterIntervals;
    public ArrayList<StutterRecord> stutters;
    public JSONArray errors;
    public JSONArray sdkStats;

    /** videoPath. */
    public String videoPath;
    /** fs_id. */
    public String fsId;
    /** sdk_init_duration. */
    public long sdkInitDuration;
    /** netdisk_init_duration. */
    public long netdiskInitDuration;
    /** duration. */
    public long duration;
    /** playtime. */
    public long playTime;
    /** user_play_duration. */
    public long userPlayDuration;

    /** 构造方法.
     */
    public VideoPlaybackStats() {
        stutterIntervals = new ArrayList<Long>();
        stutters = new ArrayList<StutterRecord>();
        errors = new JSONArray();
        sdkStats = new JSONArray();
    }

    /** 将打点数据转化成json数据
     * PS：非线程安全！
     * @return 打点数据的json数据.
     */
    public JSONObject toJson() {
        JSONObject object = null;
        // Timing fields alone never produce output: with all three collections empty the method
        // returns null, even if videoPath or the durations are set.
        if (0 == stutters.size() && 0 == errors.length() && 0 == sdkStats.length()) {
            return object;
        }

        object = new JSONObject();
        try {

            if (0 < stutters.size()) {
                JSONArray stutterArray = new JSONArray();
                for (StutterRecord stutter : stutters) {
                    stutterArray.put(stutter.toJson());
                }

                object.put("stutters",stutterArray);
                // Each non-empty collection is written with its size under a matching _cnt key;
                // for example, two stutters give stutters_cnt 2.
                object.put("stutters_cnt", stutters.size());
            }

            if (0 < errors.length()) {
                object.put("errors",errors);
                object.put("errors_cnt",errors.length());
            }

            if (0 < sdkStats.length()) {
                object.put("sdk_stats",sdkStats);
                object.put("sdk_stats_cnt",sdkStats.length());
            }


            if (!TextUtils.isEmpty(videoPath)) {
                object.put("video_path",videoPath);
            }

            if (!TextUtils.isEmpty(fsId)) {
                object.put("fs_id",fsId);
            }

            if (0 < this.sdkInitDuration) {
                object.put("sdk_init_duration",sdkInitDuration);
            }

            if (0 < netdiskInitDuration) {
                object.put("netdisk_init_duration",netdiskInitDuration);
            }

            if (0 < duration) {
                object.put("duration",duration);
            }

            if (0 < playTime) {
                object.put("playtime",playTime);
            }

            if (0 < userPlayDuration) {
                object.put("user_play_duration",userPlayDuration);
            }

            // Intervals are written only when at least one was recorded.
            if (0 < stutterIntervals.size()) {
                object.put("stutters_intervals",new JSONArray(stutterIntervals));
            }


        } catch (JSONException e) {

        } catch (ConcurrentModificationException e) {

        }

        // If a JSONException or ConcurrentModificationException stops the build partway, the
        // partly filled object is still returned rather than null.
        return object;
    }


}
