package com.baidu.cloudenterprise.base.init;

import android.content.Context;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.kernel.storage.config.AppConfig;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;

/**
 * Opens the config stores: the global ones at process start, and the signed-in account's own store
 * at start and again after each sign-in.
 */
public class CloudBaseInitializer {

    public void init(Context context) {
        AppConfig.getInstance().init(context);
        ConfigStore.getInstance().init(context);
        AccountManager account = AccountManager.getInstance();
        if (account.isLoggedIn()) {
            ConfigStore2.getInstance().init(context, account.getStoken() + "_" + account.getCompanyId());
        }
    }
}
