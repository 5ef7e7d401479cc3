/*
 * Checks the API params and, only if they pass, submits an ActivationTask carrying the action to
 * the scheduler of the params' context.
 */
package com.baidu.cloudenterprise.statistics.activation;

import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ApiUtils;

/**
 * 发送激活.
 */
public class ActivationSender extends ApiUtils {

    public static void send(ApiParams apiParams, String action) {
        if (!isValidParams(apiParams)) {
            return;
        }
        getScheduler(apiParams.getContext()).submit(new ActivationTask(apiParams, action));
    }
}
