/*
 * Asks the installer to refresh its download URL and then shuts down its executor under the
 * executor lock.
 */
package com.baidu.cloudenterprise.preview.video.plugin;

class ShutdownTask implements Runnable {
    final VideoPluginInstaller manager;

    ShutdownTask(VideoPluginInstaller manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.refreshDownloadUrl();

        synchronized (manager.executorLock) {
            manager.executor.shutdown();
        }
    }
}
