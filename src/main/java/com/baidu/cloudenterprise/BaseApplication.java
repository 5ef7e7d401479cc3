package com.baidu.cloudenterprise;

import android.app.Application;
import android.content.Context;

/**
 * The app's process-wide Application. The instance is published in attachBaseContext, before any
 * content provider or contract is touched, so the static accessors never return null.
 */
public class BaseApplication extends Application {

    private static BaseApplication sInstance;

    private SchedulerManager mSchedulerManager;

    public static BaseApplication getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sInstance = this;
    }

    public synchronized SchedulerManager getSchedulerManager() {
        if (mSchedulerManager == null) {
            mSchedulerManager = new SchedulerManager();
        }
        return mSchedulerManager;
    }
}
