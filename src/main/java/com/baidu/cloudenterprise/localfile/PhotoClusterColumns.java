/*
 * SQL projection that groups photos by the local calendar date of datetaken, which is read as
 * milliseconds and divided by 1000 to get Unix seconds, with a count for each group.
 */
package com.baidu.cloudenterprise.localfile;

import android.provider.BaseColumns;

public interface PhotoClusterColumns extends BaseColumns {

    /**
     * Each strftime expression yields a zero-padded string, such as a two-digit month and day.
     */
    public static final String[] photoClusterColumns = {"strftime('%Y', datetaken / 1000, 'unixepoch', 'localtime') as year",
            "strftime('%m', datetaken / 1000, 'unixepoch', 'localtime') as month",
            "strftime('%d', datetaken / 1000, 'unixepoch', 'localtime') as day",
            "strftime('%Y-%m-%d', datetaken / 1000, 'unixepoch', 'localtime') as date", "COUNT(_data) AS _count"};
}
