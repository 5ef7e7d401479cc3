/*
 * Callback that a Processor can hold to report a running processed count.
 */
package com.baidu.cloudenterprise.transfer.base;

public interface OnProcessListener {

    public void onProcess(int processCount);
}
