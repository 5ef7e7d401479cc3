/*
 * Flattens a JSON object of video statistics into one text record and hands it to the video
 * statistics channel. Each record is built as op, then every non-empty key/value pair, then type,
 * with fields separated by "@#" and ended by CRLF.
 */
package com.baidu.cloudenterprise.preview.video.plugin;

import android.text.TextUtils;

import com.baidu.cloudenterprise.statistics.StatisticsEngine;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoStatsUploader {
    /**
     * For op "play", {"a":"1","b":""} and type "t", this returns "op=play@#a=1@#type=t\r\n". Pair
     * "b" is dropped because its value is empty.
     */
    private String buildStatsBody(String op, String statsData, String type) {
        String dataString = "";
        try {
            StringBuffer dataStringBuffer = new StringBuffer();
            StringBuffer other_stats = dataStringBuffer.append("op=" + op + "@#");
            // If the statistics are not valid JSON, the exception is caught, the method returns an
            // empty string, and nothing built so far is kept.
            JSONObject dataObject = new JSONObject(statsData);
            Iterator<String> iterator = dataObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                String value = dataObject.getString(key);
                // Pairs with an empty key or empty value are left out of the record.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    other_stats.append(key + "=" + value + "@#");
                }
            }
            other_stats.append("type=" + type + "\r\n");
            dataString = other_stats.toString();
        } catch (JSONException e) {
            //解析日志出错
        }

        String tag = "上传的统计log： " + dataString;

        return dataString;
    }


    public void upload(String op, String statsData, String type) {

        // Nothing is uploaded unless op, statsData and type are all non-empty.
        if (TextUtils.isEmpty(statsData) || TextUtils.isEmpty(op) || TextUtils.isEmpty(type)) {
            return;
        }

        // This can be an empty string when the JSON is invalid; that empty string is still passed
        // to upload.
        String dataString = buildStatsBody(op, statsData, type);
        String tag = "upload.dataString:" + dataString;

        //上传数据
        StatisticsEngine.getInstance().getStats(StatisticsEngine.StatsType.VIDEO).upload(dataString);
    }
}
