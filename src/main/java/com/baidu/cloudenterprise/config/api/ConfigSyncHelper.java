/*
 * Starts a background config sync: invalid params are dropped silently, otherwise a ConfigSyncTask
 * is queued on the context's scheduler.
 */
package com.baidu.cloudenterprise.config.api;

import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ApiUtils;

public class ConfigSyncHelper extends ApiUtils {
	
	public static void sync(final ApiParams params) {
        if (!isValidParams(params)) {
            return;
        }
        getScheduler(params.getContext()).submit(new ConfigSyncTask(params));
	}

}
