/*
 * Runs queued jobs on a fixed-size thread pool. addJob() puts jobs into an unbounded blocking
 * queue, and dispatch(), running on its own thread, takes them one at a time and submits each to
 * the executor. dispatch() loops until its thread is interrupted or the executor rejects a
 * submission, then shuts the executor down. cancelJobs() can reach a job only while it still waits
 * in the queue, not after dispatch() has taken it.
 */
package com.baidu.cloudenterprise.kernel.job;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * job pool for pool (thread pool)
 */
public final class ConcurrentJobPool {
    private final LinkedBlockingQueue<Job> jobs = new LinkedBlockingQueue<Job>();

    private String name;
    private final ExecutorService executor;

    /**
     * Constructor with concurrent size limit at least 2
     *
     * @param name pool name
     * @param size   size
     * @throws IllegalArgumentException while size<2||size>10
     */
    public ConcurrentJobPool(String name, int size) {
        // Allowed sizes are 2 through 10 inclusive, so a size of 1 or 11 throws before the
        // executor is created.
        if (size < 2) {
            throw new IllegalArgumentException("ConcurrentSize MUST >=2");
        }

        if (size > 10) {
            throw new IllegalArgumentException("ConcurrentSize MUST <=10");
        }

        this.name = name;
        executor = Executors.newFixedThreadPool(size);
    }

    /**
     * Constructor default size 2
     */
    public ConcurrentJobPool() {
        // Uses the smallest allowed size, 2, and no name.
        this(null, 2);
    }

    /**
     * dispatch jobs
     */
    public void dispatch() {
        Future<?> future = null;
        while (!Thread.currentThread().isInterrupted()) {
            try {
                // take() blocks while the queue is empty, and an interrupt during that wait ends
                // the loop through the InterruptedException branch.
                executor.submit(jobs.take());
            } catch (NullPointerException e) {
                e.getMessage();
            } catch (InterruptedException e) {
                if (future != null) {
                    future.cancel(true);
                    try {
                        Job job = (Job) future.get(500, TimeUnit.MILLISECONDS);
                        if (job != null) {
                            job.cancel();
                        }
                    } catch (InterruptedException e1) {
                        e.getMessage();
                    } catch (ExecutionException e1) {
                        e.getMessage();
                    } catch (TimeoutException e1) {
                        e.getMessage();
                    }
                }
                e.getMessage();
                Thread.currentThread().interrupt();
                break;
            } catch (RejectedExecutionException e) {
                e.getMessage();
                // A rejection happens once the executor no longer accepts work. The loop then
                // marks the thread interrupted and stops dispatching.
                Thread.currentThread().interrupt();
                break;
            }
        }
        // shutdown() lets already submitted jobs finish but refuses new ones, so this pool cannot
        // run jobs again after dispatch() returns.
        executor.shutdown();
    }

    /**
     * add a job
     *
     * @param job job
     */
    public boolean addJob(Job job) {
        // A null job is ignored yet reported as success. For a non-null job, add() on this
        // unbounded queue returns true.
        return job != null ? jobs.add(job) : true;
    }

    /**
     * cancelled by name
     *
     * @param name name
     */
    public boolean cancelJobs(String name) {
        boolean ret = true;
        if (name != null) {
            for (Job j : jobs) {
                if (j.getName().equals(name)) {
                    // The queue's iterator is weakly consistent, so removing during the loop does
                    // not throw. ret ends as the result of the last removal, or true when no name
                    // matched.
                    ret = jobs.remove(j);
                    j.cancel();
                }
            }
        }
        return ret;
    }
}
