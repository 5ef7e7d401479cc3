/*
 * Gives Job implementations a shared run wrapper: call() delegates to execute(), which clears the
 * cancelled flag, marks the job running and runs the subclass's executeJob(). Whatever
 * executeJob() does, the job ends marked not running and finished, and execute() returns the job
 * itself. cancel() only sets a flag that executeJob() code can poll through isCancelled().
 */
package com.baidu.cloudenterprise.kernel.job;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

/**
 * Abstract job
 */
public abstract class AbstractJob implements Job {

    /**
     * common attr.
     */
    protected volatile AtomicBoolean cancelled = new AtomicBoolean(false);
    protected volatile AtomicBoolean running = new AtomicBoolean(false);
    protected volatile AtomicBoolean finished = new AtomicBoolean(false);

    protected String name;

    @Override
    public Job call() {
        return execute();
    }

    public AbstractJob(String name) {
        this.name = name;
    }

    @Override
    public final String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Falls back to Object's identity string when no name was set.
        return name != null ? name : super.toString();
    }

    public Job execute() {
        // A cancel() made before execute() starts is undone here, because the flag is reset.
        cancelled.set(false);
        running.set(true);
        try {
            executeJob();
        } catch (Exception e) {
        } finally {
            running.set(false);
            finished.set(true);
        }

        return this;
    }

    @Override
    public void cancel() {
        cancelled.set(true);
    }

    public boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * implement me
     */
    protected abstract void executeJob() throws JSONException;
}
