/*
 * Receives the start and the outcome of one statistics upload attempt.
 */
package com.baidu.cloudenterprise.statistics;

interface UploadCallback {
    public void onStart();
    public void onSuccess();
    public void onFailure();
}
