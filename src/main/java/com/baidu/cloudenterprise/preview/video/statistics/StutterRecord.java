/*
 * Holds measurements for one stutter event and turns them into a JSONObject for reporting. The
 * fields are public and set directly. toJson always writes playMode and skips the other fields
 * when they are empty strings, non-positive times or a wifiRssi of -1.
 */
package com.baidu.cloudenterprise.preview.video.statistics;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/** Description: 卡顿统计
 *
 */

public class StutterRecord {

    public String networkType;
    public ArrayList<Integer> speeds;
    public long duration;
    public long playTime;
    public long startTime;
    public int wifiRssi;
    public int playMode;
    public String endUrl;

    /** 构造方法.
     */
    public StutterRecord() {
        speeds = new ArrayList<Integer>();
        // -1 marks the signal strength as unknown, and toJson leaves it out in that case.
        wifiRssi = -1;
    }

    /** 返回json格式的数据.
     *
     * PS：非线程安全！
     * @return json.
     */
    public JSONObject toJson() {

        JSONObject object = new JSONObject();

        try {
            if (!TextUtils.isEmpty(networkType)) {
                object.put("network_type",networkType);
            }

            if (null != speeds && 0 < speeds.size()) {
                int sum = 0;
                for (int speed : speeds) {
                    sum += speed;
                }
                // Integer division truncates: speeds 3, 4 and 6 sum to 13 and give an average of
                // 4.
                object.put("average_speed",sum / speeds.size());
                // Sorting reorders the speeds list itself, so toJson changes the record; min is
                // then the first element and max the last.
                Collections.sort(speeds);
                object.put("min_speed", speeds.get(0));
                object.put("max_speed", speeds.get(speeds.size() - 1));
            }

            object.put("play_modle", playMode);

            if (0 < duration) {
                object.put("duration",duration);
            }

            if (0 < playTime) {
                object.put("play_time",playTime);
            }

            if (0 < startTime) {
                object.put("start_time",startTime);
            }

            if (!TextUtils.isEmpty(endUrl)) {
                object.put("end_URL",endUrl);
            }

            if (-1 != wifiRssi) {
                object.put("wifi_rssi", wifiRssi);
            }
        } catch (JSONException e) {

        }
        return object;

    }
}
