/*
 * Runnable that runs the scheduler's concurrent pool dispatch loop, so its thread stays inside
 * dispatch() until it is interrupted.
 */
package com.baidu.cloudenterprise.kernel.job;

/**
 * concurrent worker
 */
class ConcurrentWorker implements Runnable {
    final JobScheduler scheduler;

    ConcurrentWorker(JobScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        scheduler.concurrentQueue.dispatch();
    }
}
