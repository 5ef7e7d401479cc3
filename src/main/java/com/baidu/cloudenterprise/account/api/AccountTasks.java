/*
 * Entry points that queue the account API jobs: each method checks its ApiParams with
 * isValidParams and, only if they pass, submits the matching AbstractCloudJob to the scheduler
 * obtained from the params' context. With invalid params nothing runs and no receiver is called.
 */
package com.baidu.cloudenterprise.account.api;

import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ApiUtils;

import java.util.ArrayList;

public class AccountTasks extends ApiUtils {

    public static void fetchEnterpriseInfo(ApiParams apiParams,
            boolean saveCredential, boolean syncUserInfo) {
        if (isValidParams(apiParams)) {
            getScheduler(apiParams.getContext()).submit(new EnterpriseInfoTask(apiParams, saveCredential,
                    syncUserInfo));
        }
    }

    public static void fetchQuota(ApiParams apiParams, long uk) {
        if (isValidParams(apiParams)) {
            getScheduler(apiParams.getContext()).submit(new QuotaTask(apiParams, uk));
        }
    }

    public static void fetchUserInfo(ApiParams apiParams,
            ArrayList<Long> uids, boolean addToAccount) {
        if (isValidParams(apiParams)) {
            getScheduler(apiParams.getContext()).submit(new UserInfoTask(apiParams, uids, addToAccount));
        }
    }
    
    /**
     * isBuy is forwarded as is and ends up as the is_buy query parameter.
     */
    public static void fetchProductConf(ApiParams apiParams, int isBuy) {
        if (isValidParams(apiParams)) {
            getScheduler(apiParams.getContext()).submit(new CompanyProductConfTask(apiParams, isBuy));
        }
    }
}
