/*
 * Round-robin coordinator for the scheduler's priority queues. It resumes the next queue that has
 * work, starting after the one it resumed last. It then blocks on the shared semaphore until a
 * queue releases it after pausing itself, and returns when its thread is interrupted.
 */
package com.baidu.cloudenterprise.kernel.job;

/**
 * Queue Poller for queues.
 */
class QueuePoller implements Runnable {

    final JobScheduler scheduler;

    QueuePoller(JobScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        // Raises this thread above the default priority, since negative values mean higher
        // priority on Android.
        android.os.Process.setThreadPriority(-3);
        int index = 0; // next active queue index
        while (true) {
            try {
                // move to next non-idle queue
                for (int i = 0; i < scheduler.queues.length; ++i) {
                    // The search wraps around the array, so with three queues and index 2 the
                    // order checked is 2, 0, 1.
                    int j = (index + i) % scheduler.queues.length;
                    if (scheduler.queues[j].isIdle()) {
                        continue;
                    }
                    scheduler.queues[j].resume();
                    index = j + 1;
                    if (index >= scheduler.queues.length) {
                        index = 0;
                    }
                    break;
                }
                // Even when every queue was idle, this blocks until something releases the
                // semaphore.
                scheduler.signal.acquire();
            } catch (InterruptedException e) {
                e.getMessage();
                return;
            }
        }
    }
}
