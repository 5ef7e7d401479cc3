/*
 * Runnable that runs one priority queue's job loop on its thread, and does nothing when given a
 * null queue.
 */
package com.baidu.cloudenterprise.kernel.job;

/**
 * Queue worker for queues
 */
class QueueWorker implements Runnable {


    private final PriorityJobQueue queue;

    public QueueWorker(PriorityJobQueue queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        if (queue != null) {
            queue.runJobs();
        }
    }
}
