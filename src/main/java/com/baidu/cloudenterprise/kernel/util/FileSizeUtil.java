package com.baidu.cloudenterprise.kernel.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formats byte counts for display with binary units (1KB = 1024B): "512B", "1.5KB", "2MB".
 */
public class FileSizeUtil {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB"};

    /**
     * Short form with at most one decimal: 1536 gives "1.5KB", 2097152 gives "2MB". Negative
     * sizes count as 0.
     */
    public static String formatFileSize(long size) {
        return format(size, "#.#");
    }

    /**
     * Detailed form with two decimals above a kilobyte: 1536 gives "1.50KB", 10737418240 gives
     * "10.00GB".
     */
    public static String formatFileSizeDetailed(long size) {
        return format(size, "0.00");
    }

    private static String format(long size, String pattern) {
        if (size < 1024) {
            return Math.max(size, 0) + UNITS[0];
        }
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        DecimalFormat format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
        return format.format(value) + UNITS[unit];
    }
}
