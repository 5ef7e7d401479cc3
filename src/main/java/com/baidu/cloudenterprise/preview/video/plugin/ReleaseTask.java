/*
 * Unregisters the installer's wifi receiver and then shuts down its executor, holding the
 * installer's executor lock around the shutdown.
 */
package com.baidu.cloudenterprise.preview.video.plugin;

import com.baidu.cloudenterprise.BaseApplication;

class ReleaseTask implements Runnable {
    final VideoPluginInstaller manager;

    ReleaseTask(VideoPluginInstaller manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.unregisterWifiReceiver(BaseApplication.getInstance(), false);

        // The installer's executorLock guards the executor, so the shutdown happens under it.
        synchronized (manager.executorLock) {
            manager.executor.shutdown();
        }
    }
}
