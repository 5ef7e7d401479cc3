/*
 * Formats a monitor event as a single op, value and type line and uploads it through the
 * StatisticsEngine MONITOR channel; an event with any null or empty field is dropped before
 * formatting.
 */
package com.baidu.cloudenterprise.statistics.monitor;

import android.text.TextUtils;

import com.baidu.cloudenterprise.statistics.StatisticsEngine;
import com.baidu.cloudenterprise.statistics.StatisticsEngine.StatsType;

public class StatsMonitor {

    /**
     * Fields are joined with @# and the line ends in CRLF. For example, op a, value 1 and type t
     * give op=a@#value=1@#type=t. Values are appended without escaping.
     */
    private String buildMessage(String op, String value, String type) {
        StringBuffer dataBuf = new StringBuffer();
        dataBuf.append("op");
        dataBuf.append('=');
        dataBuf.append(op);
        dataBuf.append("@#");

        dataBuf.append("value");
        dataBuf.append('=');
        dataBuf.append(value);
        dataBuf.append("@#");

        dataBuf.append("type");
        dataBuf.append('=');
        dataBuf.append(type);
        dataBuf.append("\r\n");
        return dataBuf.toString();
    }

    public void report(String op, String value, String type) {
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(op) || TextUtils.isEmpty(type)) {
            return ;
        }

        String dataString = buildMessage(op, value, type);
        String uploadDataString = "upload.dataString" + ":" + dataString;
        StatisticsEngine.getInstance().getStats(StatsType.MONITOR).upload(dataString);
    }
}
