package com.baidu.cloudenterprise.kernel.util;

/**
 * An action to run later, with no argument and no result.
 */
public interface Callback {

    void invoke();
}
