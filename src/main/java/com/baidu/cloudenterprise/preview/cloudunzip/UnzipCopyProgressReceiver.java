/*
 * Ordered-broadcast receiver that mirrors extract-copy progress into the percent label of
 * UnzipShowDialogActivity. Each intent carries a task type, a status string and a job type. Only
 * "running" updates for task types 2, 4 and 5 change the shown value, while any other task type
 * finishes the activity. Nothing is read once the activity is finishing, and each broadcast
 * handled while it is alive is aborted so lower-priority receivers do not see it.
 */
package com.baidu.cloudenterprise.preview.cloudunzip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class UnzipCopyProgressReceiver extends BroadcastReceiver {
    final UnzipShowDialogActivity activity;

    UnzipCopyProgressReceiver(UnzipShowDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(!activity.isFinishing()) {
            int taskType = intent.getIntExtra("extra_unzip_task_type", 0);
            String status = intent.getStringExtra("extra_unzip_task_status");
            int jobType = intent.getIntExtra("extra_unzip_job_type", 0);
            if(taskType == 2) {
                if("running".equals(status)) {
                    // For type 2 the percentage comes straight from the progress extra, 0 if
                    // absent; any other status leaves the label as it is.
                    activity.mUnzipCopyProgress = intent.getIntExtra("extra_unzip_task_progress", 0);
                    activity.mUnzipCopyProgressText.setText((new StringBuilder()).append(activity.mUnzipCopyProgress).append("%").toString());
                }
            } else
            if(taskType == 4 || taskType == 5) {
                if("running".equals(status)) {
                    if(jobType == 1) {
                        activity.mUnzipCopyProgress = intent.getIntExtra("extra_unzip_task_progress", 0);
                        activity.mUnzipCopyProgressText.setText((new StringBuilder()).append(activity.mUnzipCopyProgress).append("%").toString());
                    } else if(jobType == 2) {
                        // Moves halfway towards 100% on each update of the second job.
                        activity.mUnzipCopyProgress = (int)(0.5D * (double)(100 - activity.mUnzipCopyProgress)) + activity.mUnzipCopyProgress;
                        // Worked example: from 60 the next update gives 60 + (int)(0.5 * 40) = 80;
                        // from 99 it gives 99 + (int)(0.5) = 99, so this path never reaches 100 on
                        // its own.
                        activity.mUnzipCopyProgressText.setText((new StringBuilder()).append(activity.mUnzipCopyProgress).append("%").toString());
                    }
                }
            } else{
            	// Any task type other than 2, 4 or 5, including a missing extra that reads as 0,
            	// closes the activity.
            	activity.finish();
            }
            String logMessage = (new StringBuilder()).append("registerUnzipDialogBroadcast Progress: ").append(activity.mUnzipCopyProgress).append(" taskid: ").append(activity.mCurrentTaskId).append(" status: ").append(status).append(" type: ").append(taskType).append(" job: ").append(jobType).toString();
            // Reached for every intent handled while the activity is alive, including ones that
            // changed nothing.
            abortBroadcast();
        }
    }
}
