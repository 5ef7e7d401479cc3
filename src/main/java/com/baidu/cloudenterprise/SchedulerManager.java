package com.baidu.cloudenterprise;

import com.baidu.cloudenterprise.kernel.job.Job;
import com.baidu.cloudenterprise.kernel.job.JobScheduler;

/**
 * Runs the app's API jobs on its own started {@link JobScheduler}; results come back through the
 * jobs' ResultReceivers.
 */
public class SchedulerManager {

    /**
     * What a bound scheduler service hands out.
     */
    public interface ISchedulerBinder {
        JobScheduler getScheduler();
    }

    private final JobScheduler mScheduler = new JobScheduler(4, 2, 1, 4);

    public SchedulerManager() {
        mScheduler.start2();
    }

    public void submit(Job job) {
        mScheduler.addConcurrentJob(job);
    }

    public void cancelByName(String name) {
        mScheduler.cancelJobs(name);
    }
}
