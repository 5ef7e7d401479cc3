package com.baidu.cloudenterprise.kernel.job;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * priority job queue for jobs with the same priority (high, middle or low).
 */
public final class PriorityJobQueue {

    /**
     * Jobs to run per turn before yielding; 0 means keep running until the queue is empty.
     */
    private int batchSize = 0;
    private final Lock lock = new ReentrantLock();
    private final Condition resumed = lock.newCondition();
    private final AtomicBoolean paused = new AtomicBoolean(false);

    private volatile AtomicBoolean stopped = new AtomicBoolean(false);
    private volatile AtomicBoolean running = new AtomicBoolean(false);
    private volatile AtomicBoolean finished = new AtomicBoolean(false);

    private String name;
    private final Semaphore semaphore;
    private final LinkedBlockingQueue<Job> jobs;

    /**
     * Constructor.
     */
    PriorityJobQueue(String name, int batchSize, Semaphore semaphore) {
        if (batchSize < 0) {
            throw new IllegalArgumentException("if continueCount < 0");
        }

        this.name = name;
        this.batchSize = batchSize;
        this.semaphore = semaphore;
        jobs = new LinkedBlockingQueue<Job>();
    }

    /**
     * Constructor.
     */
    public PriorityJobQueue() {
        this(null, 0, null);
    }

    /**
     * consume jobs until stopped or interrupted
     */
    private void consumeJobs() throws Exception {
        int count = 0;
        Job job = null;
        // Waits while paused, takes a job and runs it. After batchSize jobs, or once the queue
        // empties, it pauses and releases the semaphore so the poller can pick the next queue.
        while (!isStopped() && !Thread.currentThread().isInterrupted()) {
            // wait while this queue is paused
            if (isPaused()) {
                lock.lock();
                try {
                    while (isPaused()) {
                        resumed.await();
                    }
                    // Each resume starts a fresh turn.
                    count = 0; // reset consumed jobs
                } catch (InterruptedException e) {
                    e.getMessage();
                    Thread.currentThread().interrupt();
                    break;
                } finally {
                    lock.unlock();
                }
            }

            if (isStopped() || Thread.currentThread().isInterrupted()) {
                break;
            }

            try {
                job = jobs.take();
            } catch (InterruptedException e) {
                e.getMessage();
                Thread.currentThread().interrupt();
                break;
            }

            if (job != null) {
                // if started to stop, no need continue
                if (isStopped()) {
                    break;
                }
                try {
                    job.call(); // job.execute()
                } catch (Exception e) {
                    e.getMessage();
                    if (e instanceof InterruptedException) {
                        Thread.currentThread().interrupt();
                    }
                }
                ++count;
                // check continue job threshold
                if ((count == batchSize && batchSize != 0) || jobs.isEmpty()) {
                    if (semaphore != null) {
                        pause(); // pause current queue
                        semaphore.release(); // signal task ended for condition
                        job = null;
                        continue;
                    }
                }
                job = null; // clear current job
            }
        }

        // if stopped, cancel the pending job
        if (isStopped() && job != null) {
            job.cancel();
        }

        // Jobs still pending when the loop ends are dropped.
        jobs.clear(); // reset queue jobs
    }

    /**
     * Resume a queue with background priority.
     */
    void resume() {
        // paused is cleared before signalling under the lock, so the waiter sees false when it
        // rechecks after waking.
        paused.set(false);
        lock.lock();
        try {
            resumed.signal();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Pause a queue with background priority.
     */
    void pause() {
        paused.set(true);
    }

    /**
     * Whether queue is paused. Current priority queue is in background priority.
     */
    boolean isPaused() {
        return paused.get();
    }

    /**
     * add a job
     *
     * @param job job
     */
    public boolean addJob(Job job) {
        boolean ret = true;
        if (job != null) {
            ret = jobs.add(job);

            // New work wakes the poller only for a running queue with a nonzero batch size.
            if (batchSize != 0 && semaphore != null && !isStopped() && isRunning()) {
                semaphore.release();
            }
        }

        return ret;
    }

    /**
     * cancelled by name
     *
     * @param name job name
     */
    public boolean cancelJobs(String name) {
        boolean ret = true;
        if (name != null) {
            for (Job j : jobs) {
                if (j.getName().equals(name)) {
                    ret = jobs.remove(j);
                    j.cancel();
                }
            }
        }
        return ret;
    }

    /**
     * Whether current jobs is empty
     */
    public boolean isIdle() {
        // A queue whose worker has finished counts as idle even with jobs left, so the poller
        // skips it.
        return finished.get() || jobs.isEmpty();
    }

    /**
     * start run jobs.
     */
    public void runJobs() {
        // Marks the queue running for the whole consume loop and finished afterwards, even if the
        // loop throws.
        stopped.set(false);
        running.set(true);
        try {
            consumeJobs();
        } catch (Exception e) {
            e.getMessage();
        } finally {
            running.set(false);
            finished.set(true);
        }
    }

    public boolean isStopped() {
        return stopped.get();
    }

    public boolean isRunning() {
        return running.get();
    }
}
