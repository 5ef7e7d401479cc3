package com.baidu.cloudenterprise.versionupdate.io;

import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ApiUtils;

/**
 * Provides services related to checking latest version.
 */
public class VersionChecker extends ApiUtils {
    /**
     * Launches a new async task to get the latest version from network.
     * 
     * @param params The parameters needed to execute this request.
     */
    public static void checkVersion (ApiParams params) {
        // Invalid params are dropped: no job is scheduled and no receiver is ever called back.
        if (isValidParams(params)) {
            getScheduler(params.getContext()).submit(new CheckVersionTask(params));
        }
    }

}
