/*
 * Runnable that VideoPluginInstaller queues on its single-thread executor. It runs one install
 * with the given context and receiver, then shuts that executor down under executorLock, so the
 * installer's execute method creates a fresh executor for the next task.
 */
package com.baidu.cloudenterprise.preview.video.plugin;

import android.content.Context;
import android.os.ResultReceiver;

class VideoPluginInstallTask implements Runnable {
    final VideoPluginInstaller installer;
    final Context appContext;
    final ResultReceiver receiver;

    VideoPluginInstallTask(VideoPluginInstaller installer, Context appContext,
                           ResultReceiver receiver) {
        this.installer = installer;
        this.appContext = appContext;
        this.receiver = receiver;
    }

    @Override
    public void run() {
        installer.doInstall(appContext, receiver);

        synchronized (installer.executorLock) {
            installer.executor.shutdown();
        }
    }
}
