/*
 * Unencrypted counterpart of EncryptParameter, used by ConfigStore. It uses the same shared_prefs
 * directory but the file globalbaidunetdisk.ini.
 */
package com.baidu.cloudenterprise.kernel.storage.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.baidu.cloudenterprise.kernel.mime.FileUtils;

class PlainParameter implements IParameter {
    final ConfigStore owner;
    final Context context;

    PlainParameter(ConfigStore owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public boolean isEncrypted() {
        return false;
    }

    @Override
    public String getDirectory() {
        // Resolved from the context on every call, so the context must be non-null.
        ApplicationInfo appInfo = context.getApplicationInfo();
        return FileUtils.joinPath(appInfo.dataDir, "shared_prefs");
    }

    @Override
    public String getFileName() {
        return "globalbaidunetdisk.ini";
    }
}
