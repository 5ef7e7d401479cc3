/*
 * Cancels an UnzipDiffTaskJob on any broadcast it receives, with no task-id check: it sets the
 * job's cancel flag, marks the prefs finished and unregisters both of the job's receivers.
 */
package com.baidu.cloudenterprise.preview.cloudunzip.io;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.cloudenterprise.cloudfile.storage.prefs.FileManagerPrefs;

class DiffCancelReceiver extends BroadcastReceiver {
    final UnzipDiffTaskJob job;

    DiffCancelReceiver(UnzipDiffTaskJob job) {
        this.job = job;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.job.cancelled3 = true;
        new FileManagerPrefs().markSuccess();
        this.job.unregisterReceivers();
    }
}
