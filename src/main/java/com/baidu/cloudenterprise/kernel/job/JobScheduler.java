package com.baidu.cloudenterprise.kernel.job;

import java.util.concurrent.Semaphore;

/**
 * Manage & schedule jobs for high, middle, low and concurrent job queue. Concurrent size currently limit between 2 and
 * 10.
 */
public final class JobScheduler {

    private volatile boolean stopped = false;
    /**
     * Starts with no permits. Queues release one when they pause or get new work, and the poller
     * waits on it before choosing the next queue to resume.
     */
    final Semaphore signal = new Semaphore(0);

    private final Thread priorityThread = new Thread(new QueuePoller(this));
    private final Thread concurrentThread = new Thread(new ConcurrentWorker(this));

    private final PriorityJobQueue highQueue;
    private final PriorityJobQueue middleQueue;
    private final PriorityJobQueue lowQueue;

    /**
     * Order matters: index 0 is high, 1 middle and 2 low, and the poller walks them round-robin in
     * this order.
     */
    final PriorityJobQueue[] queues;
    private final Thread[] queueThreads;
    final ConcurrentJobPool concurrentQueue;

    /**
     * @param highSize median size of continuous job execution for high priority, 0 means highest priority as long as
     *            there are high priority jobs to execute
     * @param middleSize median size of continuous job execution for middle priority, 0 means middle priority as long as
     *            there are middle priority jobs to execute
     * @param lowSize median size of continuous job execution for low priority, 0 means low priority as long as there are
     *            low priority jobs to execute
     * @param concurrentSize concurrent size
     */
    public JobScheduler(int highSize, int middleSize, int lowSize, int concurrentSize) {
        // Each size is the run of jobs a queue executes before yielding; a negative one makes
        // PriorityJobQueue throw, and concurrentSize must lie in 2..10.
        priorityThread.setName("PriorityScheduleThread");
        highQueue = new PriorityJobQueue("HighQueue", highSize, signal);
        middleQueue = new PriorityJobQueue("MiddleQueue", middleSize, signal);
        lowQueue = new PriorityJobQueue("LowQueue", lowSize, signal);
        queues = new PriorityJobQueue[] {
                highQueue, middleQueue, lowQueue
        };
        queueThreads = new Thread[queues.length];
        concurrentQueue = new ConcurrentJobPool("ConcurrentQueue", concurrentSize);
    }

    public JobScheduler() {
        // Defaults: turns of 4 high, 2 middle and 1 low job, with two concurrent threads.
        this(4, 2, 1, 2);
    }

    /**
     * Adds a job to the high priority jobs to run asynchronously. After adding all jobs need to call start2() to run
     * all the jobs.
     *
     * @param job job
     */
    public void addHighJob(Job job) {
        if (job != null) {
            highQueue.addJob(job);
        }
    }

    /**
     * Adds a job to the middle priority jobs to run asynchronously. After adding all jobs need to call start2() to run
     * all the jobs.
     *
     * @param job job
     */
    public void addMiddleJob(Job job) {
        if (job != null) {
            middleQueue.addJob(job);
        }
    }

    /**
     * Adds a job to the low priority jobs to run asynchronously. After adding all jobs need to call start2() to run
     * all the jobs.
     *
     * @param job job
     */
    public void addLowJob(Job job) {
        if (job != null) {
            lowQueue.addJob(job);
        }
    }

    /**
     * Adds a job to the concurrent job queue to run asynchronously. After adding all jobs need to call start2() to run
     * all the jobs.
     *
     * @param job job
     */
    public void addConcurrentJob(Job job) {
        if (job != null) {
            concurrentQueue.addJob(job);
        }
    }

    /**
     * Cancels all jobs for job name
     *
     * @param name name
     */
    public void cancelJobs(String name) {
        if (name != null) {
            for (PriorityJobQueue queue : queues) {
                queue.cancelJobs(name);
            }

            concurrentQueue.cancelJobs(name);
        }
    }

    /**
     * Start method. Avoid repeated start.
     *
     * @throws IllegalStateException
     */
    public void start2() {
        // Once stopped the scheduler cannot start again. Otherwise a repeated call only creates
        // queue threads that are still missing.
        if (stopped) {
            throw new IllegalStateException("Can NOT restart after scheduler stopped");
        }

        for (int i = 0; i < queues.length; i++) {
            if (queueThreads[i] == null) {
                queueThreads[i] = new Thread(new QueueWorker(queues[i]));
                // Each queue starts paused so its worker waits until the poller resumes it.
                queues[i].pause();
                queueThreads[i].start();
            }
        }
        if (!priorityThread.isAlive()) {
            priorityThread.start();
        }
        if (!concurrentThread.isAlive()) {
            concurrentThread.start();
        }
    }

    /**
     * Stop method: interrupts the poller, the queue workers and the concurrent dispatcher, which
     * end their threads. The scheduler can't start again.
     */
    public void stop() {
        stopped = true;
        priorityThread.interrupt();
        concurrentThread.interrupt();
        for (Thread queueThread : queueThreads) {
            if (queueThread != null) {
                queueThread.interrupt();
            }
        }
    }

}
