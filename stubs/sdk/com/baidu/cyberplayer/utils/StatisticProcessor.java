package com.baidu.cyberplayer.utils;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for the video engine's statistics upload: it keeps the last record and sends nothing.
 */
public class StatisticProcessor {

    private static volatile JSONObject lastRecord;

    public static void report(Context context, JSONObject record) {
        lastRecord = record;
        Logger.debug("StatisticProcessor", "record " + record);
    }
}
