/*
 * Lets a running list poll be stopped from outside: any broadcast delivered to this receiver sets
 * the owning task's volatile cancelled flag, which the poll loop reads between queries.
 */
package com.baidu.cloudenterprise.preview.cloudunzip.io;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收取消解压列表查询任务的广播
 * 
 */
class ListTaskCancelReceiver extends BroadcastReceiver {
    final UnzipListPollTask owner;

    ListTaskCancelReceiver(UnzipListPollTask owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        owner.cancelled = true;
    }
}
