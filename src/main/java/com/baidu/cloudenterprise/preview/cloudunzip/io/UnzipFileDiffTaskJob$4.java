/*
 * Receives the file sync result for an UnzipDiffTaskJob and decides from its code whether the job
 * succeeds, fails or checks again after two seconds. On code 1 hasDiffData is consulted, code 2
 * fails the job at once, and other codes are ignored.
 */
package com.baidu.cloudenterprise.preview.cloudunzip.io;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.cloudenterprise.cloudfile.storage.prefs.FileManagerPrefs;

class UnzipFileDiffTaskJob$4 extends ResultReceiver {

    final UnzipDiffTaskJob job;

    UnzipFileDiffTaskJob$4(UnzipDiffTaskJob job, Handler handler) {
        super(handler);
        this.job = job;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        switch (resultCode) {
            case 1:
                // Sync finished: report success once the unzipped files show up locally, otherwise poll again
                if (job.hasDiffData()) {
                    new FileManagerPrefs().markSuccess();
                    job.sendStatus(job.fileName, job.toPath, "success");
                    job.unregisterReceivers();
                    if (job.receiver != null) {
                        job.receiver.send(1, Bundle.EMPTY);
                    }
                } else if (!job.cancelled3) {
                    if (!job.checkTimeout()) {
                        // Each retry posts pollRunnable after 2000 ms and sends a running status.
                        // After a minute, checkTimeout reports the result instead and the
                        // receivers are dropped.
                        new Handler().postDelayed(job.pollRunnable, 2000L);
                        job.sendStatus(job.fileName, job.toPath, "running");
                    } else {
                        new FileManagerPrefs().markSuccess();
                        job.unregisterReceivers();
                    }
                } else {
                    return;
                }
                break;
            case 2:
                new FileManagerPrefs().markSuccess();
                job.sendStatus(job.fileName, job.toPath, "failed");
                job.unregisterReceivers();
                if (job.receiver != null) {
                    job.receiver.send(2, Bundle.EMPTY);
                }
                break;
        }

    }
}
