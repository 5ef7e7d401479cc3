/*
 * Binder that hands clients the CloudService's job scheduler and probationary manager. The
 * probationary manager is created on request before it is returned.
 */
package com.baidu.cloudenterprise.service;

import android.os.Binder;

import com.baidu.cloudenterprise.SchedulerManager.ISchedulerBinder;
import com.baidu.cloudenterprise.kernel.job.JobScheduler;
import com.baidu.cloudenterprise.transfer.probationary.IProbationary;

/**
 * scheduler binder
 */
public class SchedulerBinder extends Binder implements ISchedulerBinder {

    final CloudService service;

    public SchedulerBinder(CloudService service) {
        this.service = service;
    }

    @Override
    public JobScheduler getScheduler() {
        return service.jobScheduler;
    }

    public IProbationary getProbationary() {
        // Creating first means a caller that binds before any probationary setup still receives
        // the service's current manager.
        service.createProbationaryManager();
        return service.probationaryManager;
    }

}
