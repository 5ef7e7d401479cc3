package com.baidu.cloudenterprise.preview.video.plugin;

import com.baidu.cloudenterprise.BaseApplication;

class ReleaseTask implements Runnable {
    final VideoPluginInstaller manager;

    ReleaseTask(VideoPluginInstaller manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.unregisterWifiReceiver(BaseApplication.a(), false);

        synchronized (manager.executorLock) {
            manager.executor.shutdown();
        }
    }
}
