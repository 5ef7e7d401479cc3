package com.baidu.cloudenterprise.kernel.storage.config;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * Settings of the signed-in account, one plain file per account
 * (shared_prefs/&lt;account&gt;baidunetdisk.ini). Until {@link #init(Context, String)} has run with
 * a non-empty account, reads return their defaults and writes are dropped.
 */
public class ConfigStore2 extends BaseConfig {

    private static volatile ConfigStore2 instance;

    /**
     * The account whose file is open, or null.
     */
    private String account;

    private ConfigStore2() {
    }

    public static ConfigStore2 getInstance() {
        if (instance == null) {
            synchronized (ConfigStore2.class) {
                if (instance == null) {
                    instance = new ConfigStore2();
                }
            }
        }

        return instance;
    }

    /**
     * Opens the file of the given account. Calling it again for the same account keeps the open
     * store; another account switches to that account's file; an empty account closes the store.
     */
    public synchronized void init(Context context, String account) {
        if (TextUtils.isEmpty(account)) {
            this.account = null;
            store = null;
            return;
        }
        if (store != null && account.equals(this.account)) {
            return;
        }
        this.account = account;
        store = new PreferenceStore(account, new AccountParameter(context));
    }

    /**
     * Same directory as the global store; the account is put in front of the file name.
     */
    private static final class AccountParameter implements IParameter {
        private final Context context;

        AccountParameter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEncrypted() {
            return false;
        }

        @Override
        public String getDirectory() {
            return new File(context.getApplicationInfo().dataDir, "shared_prefs").getPath();
        }

        @Override
        public String getFileName() {
            return "baidunetdisk.ini";
        }
    }
}
