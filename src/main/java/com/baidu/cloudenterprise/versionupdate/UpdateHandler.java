/*
 * Receives the download task's result codes and acts on them through the manager passed in as
 * owner. Code 100 (failure) clears the static downloading flag, shows a failed notification and
 * deletes the cached APK. Code 101 shows a network-error toast. Code 102 (installer opened) only
 * clears the flag.
 */
package com.baidu.cloudenterprise.versionupdate;

import android.content.Context;
import android.os.Message;

import com.baidu.cloudenterprise.CloudApplication;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.kernel.util.WeakReferenceHandler;
import com.baidu.cloudenterprise.versionupdate.io.model.Version;
import com.baidu.cloudenterprise.widget.ToastUtils;

/**
 * 下载新版本文件之后，进行的回调
 */
class UpdateHandler extends WeakReferenceHandler<VersionUpdateManager> {
    public UpdateHandler(VersionUpdateManager manager) {
        super(manager);
    }

    @Override
    protected void dispatchMessage(VersionUpdateManager owner, Message msg) {
        Version version;
        Context applicationContext;
        switch (msg.what) {
            case 100:
                // Cleared first so that a new download can start even when no application context
                // is available below.
                VersionUpdateManager.downloading = false;
                version = (Version) msg.obj;
                applicationContext = CloudApplication.getContext();
                // Without an application context, no failed notification is shown and the cached
                // file is not deleted.
                if (applicationContext != null) {
                    VersionNotifier bdNotification = new VersionNotifier(applicationContext);
                    bdNotification.showDownloadFailedNotification(applicationContext, version);
                    // false keeps notifications in place, so the failed notice posted just above
                    // stays visible.
                    owner.clearDownload(applicationContext, false);
                }
                break;
            case 101:
                ToastUtils.showToast(R.string.network_exception);
                break;
            case 102:
                VersionUpdateManager.downloading = false;
                break;
            default:
                break;
        }
    }
}
