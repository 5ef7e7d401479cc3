package com.baidu.cloudenterprise.kernel.job;

import java.util.concurrent.Callable;

/**
 * Job interface
 */
public interface Job extends Callable<Job> {
    /**
     * @return name
     */
    public String getName();

    /**
     * cancel
     */
    public void cancel();
}
