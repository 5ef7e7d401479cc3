/*
 * Scheduler job that holds one activation action and hands it to the inherited refreshSessionKey;
 * IO and remote failures are caught and swallowed, so the job never throws them.
 */
package com.baidu.cloudenterprise.statistics.activation;

import com.baidu.cloudenterprise.base.api.AbstractCloudJob;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;

import java.io.IOException;

class ActivationTask extends AbstractCloudJob {

    /**
     * Stored as given, with no null or empty check.
     */
    protected String action;

    public ActivationTask(ApiParams p, String action) {
        super(p);
        this.action = action;
    }

    @Override
    protected void doWork() {
        try {
            refreshSessionKey(action);
        } catch (IOException | RemoteException e) {
            // Not reported today: the next trigger sends it again.
        }
    }
}
