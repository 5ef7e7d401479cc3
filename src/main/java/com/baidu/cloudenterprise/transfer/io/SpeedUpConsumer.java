package com.baidu.cloudenterprise.transfer.io;

import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ApiUtils;

/**
 * Schedules the job that consumes the speed-up trial.
 */
public class SpeedUpConsumer extends ApiUtils {

    /**
     * Invalid params queue no job, so no result ever reaches a receiver.
     */
    public static void consume(ApiParams apiParams) {
        if (isValidParams(apiParams)) {
            // 消耗试用时长
            getScheduler(apiParams.getContext()).submit(new ConsumeIncreaseSpeedTask(apiParams));
        }
    }
}
