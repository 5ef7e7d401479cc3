package com.baidu.cloudenterprise.transfer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.util.Pair;

import com.baidu.cloudenterprise.service.CloudService;
import com.baidu.cloudenterprise.service.SchedulerBinder;
import com.baidu.cloudenterprise.transfer.probationary.IProbationary;

class ProbationaryServiceConnection implements ServiceConnection {
    final ProbationaryManager manager;
    final ProbationaryManager.Type type;
    final Object extra;

    ProbationaryServiceConnection(ProbationaryManager probationaryManager, ProbationaryManager.Type type) {
        this(probationaryManager, type, null);
    }

    ProbationaryServiceConnection(ProbationaryManager probationaryManager, ProbationaryManager.Type type, Object extra) {
        this.manager = probationaryManager;
        this.type = type;
        this.extra = extra;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Binders of any other class send no message.
        if (iBinder instanceof SchedulerBinder) {
            IProbationary probationary = ((SchedulerBinder) iBinder).getProbationary();
            Message message = manager.handler.obtainMessage(0,
                    Pair.create(this, probationary));
            message.sendToTarget();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }

    public void bindCloudService() {
        try {
            // BIND_AUTO_CREATE creates the service if it is not running. A SecurityException from
            // bindService is caught here and not passed to the caller.
            String bindRes = "bind:" + manager.context.bindService(new Intent(manager.context, CloudService.class), this,
                    Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {

        }
    }

    public void unbindCloudService() {
        // Must be called on the same instance that was bound, because the platform matches the
        // connection object.
        manager.context.unbindService(this);
    }

}
