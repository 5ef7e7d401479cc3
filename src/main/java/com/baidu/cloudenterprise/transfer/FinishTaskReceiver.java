/*
 * Receiver that sets a FinishedIndicatorHelper's count when a new-finished-task broadcast arrives,
 * then refreshes what the helper shows.
 */
package com.baidu.cloudenterprise.transfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FinishTaskReceiver extends BroadcastReceiver {
    final FinishedIndicatorHelper helper;

    FinishTaskReceiver(FinishedIndicatorHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String message = "mTransferListFinishReceiver action = " + action;
        if (action.equals("com.baidu.netdisk.ACTION_NEW_FINISH_TASK")) {
            // A missing type extra defaults to 1, which sets count to 0; any other type sets count
            // to 1.
            int type = intent.getIntExtra("type_key", 1);
            if (type == 1) {
                helper.count = 0;
            } else {
                helper.count = 1;
            }
        }
        // Runs for every received action, not only the finish action.
        helper.showAll();
    }
}
