/*
 * Puts a time gate in front of SyncCursorTask: when DiffPrefs shows a completed diff inside the
 * server-configured frequency, it replies code 1 without contacting the server; otherwise it runs
 * the normal sync.
 */
package com.baidu.cloudenterprise.cloudfile.api;

import android.os.Bundle;

import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.storge.config.ServerFeatureConfig;
import com.baidu.cloudenterprise.cloudfile.storage.prefs.DiffPrefs;

class ThrottledSyncTask extends SyncCursorTask {

    public ThrottledSyncTask(ApiParams params) {
        super(params);
    }

    @Override
    protected void doWork() {
        // throttle the diff data fetch actions
        boolean result = DiffPrefs.isDiffResult();
        if (result) {
            long last = DiffPrefs.getLastDiffTime();
            long current = System.currentTimeMillis();
            ServerFeatureConfig config = ServerFeatureConfig.getInstance();
            // A diffFrequency of 0 or less falls back to 60000 ms. With that default and a last
            // diff 30000 ms ago, 30000 < 60000, so the sync is skipped; a last time of -1 means
            // none recorded, so it syncs.
            long diffFreq = 0 < config.diffFrequency ?
                    config.diffFrequency : 60000L;
            if (last != -1 && (current - last) < diffFreq) {
                if (receiver != null) {
                    receiver.send(1, Bundle.EMPTY);
                }
                return;
            }
        }

        super.doWork();
    }
}
