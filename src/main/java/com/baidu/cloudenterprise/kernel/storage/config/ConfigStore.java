package com.baidu.cloudenterprise.kernel.storage.config;

import android.content.Context;

/**
 * Process-wide plain settings that belong to no account (shared_prefs/globalbaidunetdisk.ini).
 * Until {@link #init(Context)} has run, reads return their defaults and writes are dropped.
 */
public class ConfigStore extends BaseConfig {

    private static volatile ConfigStore instance;

    private ConfigStore() {
    }

    public static ConfigStore getInstance() {
        if (instance == null) {
            synchronized (ConfigStore.class) {
                if (instance == null) {
                    instance = new ConfigStore();
                }
            }
        }

        return instance;
    }

    /**
     * Opens the store file once; later calls keep the store already open.
     */
    public synchronized void init(Context context) {
        if (store == null) {
            store = new PreferenceStore(null, new PlainParameter(this, context));
        }
    }
}
