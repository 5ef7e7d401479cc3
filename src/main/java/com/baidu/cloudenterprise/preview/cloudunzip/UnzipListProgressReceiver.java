/*
 * Ordered-broadcast receiver that copies listing progress into mUnzipListProgress of
 * UnzipShowDialogActivity and its percent label. It then aborts the broadcast so lower-priority
 * receivers miss it, and it does nothing while the activity is finishing.
 */
package com.baidu.cloudenterprise.preview.cloudunzip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class UnzipListProgressReceiver extends BroadcastReceiver {
    final UnzipShowDialogActivity activity;

    UnzipListProgressReceiver(UnzipShowDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(!activity.isFinishing()) {
            // A missing extra reads as 0; a value of 42 is shown as "42%".
            activity.mUnzipListProgress = intent.getIntExtra("extra_unzip_list_progress", 0);
            String s = (new StringBuilder()).append("mUnzipListReceiver mUnzipListProgress: ").append(activity.mUnzipListProgress).append(" taskid: ").append(activity.mCurrentTaskId).toString();
            activity.mUnzipListProgressText.setText((new StringBuilder()).append(activity.mUnzipListProgress).append("%").toString());
            abortBroadcast();
        }
    }
}
