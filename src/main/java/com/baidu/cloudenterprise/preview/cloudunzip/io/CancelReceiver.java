/*
 * Sets a cancel flag on an UnzipCopyPollJob when a cancel broadcast carries that job's task id, so
 * its polling loop stops, and marks the file-manager prefs as finished.
 */
package com.baidu.cloudenterprise.preview.cloudunzip.io;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.cloudenterprise.cloudfile.storage.prefs.FileManagerPrefs;

class CancelReceiver extends BroadcastReceiver {
    final UnzipCopyPollJob job;

    CancelReceiver(UnzipCopyPollJob job) {
        this.job = job;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String taskId = intent.getStringExtra("extra_unzip_task_id");
        // A job without a task id ignores every cancel broadcast.
        if (TextUtils.isEmpty(this.job.taskId)) {
            return;
        }
        if (this.job.taskId.equals(taskId)) {
            this.job.cancelled2 = true;
            new FileManagerPrefs().markSuccess();
        }

    }
}
