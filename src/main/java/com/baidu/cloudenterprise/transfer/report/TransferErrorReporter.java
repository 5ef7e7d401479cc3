package com.baidu.cloudenterprise.transfer.report;

import com.baidu.cloudenterprise.statistics.StatisticsEngine;
import com.baidu.cloudenterprise.statistics.StatisticsUploader;

/**
 * Sends the speed and error records transfers collected (see transmitter.util.SpeedReporter) once
 * a transfer has finished.
 */
public class TransferErrorReporter {

    /**
     * @param type the finished task's type (0 upload, 1 download); both share one record
     */
    public static void report(int type) {
        StatisticsUploader uploader = StatisticsEngine.getInstance().getStats(StatisticsEngine.StatsType.SPEED);
        if (uploader != null) {
            uploader.flush();
        }
    }
}
