/*
 * Callback for a transfer's progress and speed, a failure by error code, and a completion message.
 */
package com.baidu.cloudenterprise.transfer.transmitter.statuscallback;

public interface IStatusCallback {

  public int onProgress(long progressKB, long speed);

  public void onFailed(int errorCode);

  public void onCompleted(String resultMsg);
}
