/*
 * Runnable that, when run, starts a sync through FileTaskDispatcher, passing the owning job's
 * context and result receiver as the ApiParams.
 */
package com.baidu.cloudenterprise.preview.cloudunzip.io;

import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.cloudfile.api.FileTaskDispatcher;

class ShareRunnable implements Runnable {
    final UnzipDiffTaskJob owner;

    ShareRunnable(UnzipDiffTaskJob owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        FileTaskDispatcher.startSync(new ApiParams(owner.context, owner.resultReceiver));
    }
}
