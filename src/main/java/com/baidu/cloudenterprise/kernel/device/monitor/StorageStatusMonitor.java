package com.baidu.cloudenterprise.kernel.device.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches shared-storage broadcasts from construction until {@link #unregister(Context)}: a card
 * mounted, unmounted, ejected or removed is reported as a change, a finished media scan as a
 * refresh.
 */
public class StorageStatusMonitor {

    /**
     * Receives storage events.
     */
    public interface StateChangeListener {

        /**
         * Storage was mounted, unmounted, ejected or removed.
         */
        void onStorageChanged();

        /**
         * The media scanner finished scanning a storage.
         */
        void onStorageRefreshed();
    }

    private final StateChangeListener mListener;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListener == null) {
                return;
            }
            if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(intent.getAction())) {
                mListener.onStorageRefreshed();
            } else {
                mListener.onStorageChanged();
            }
        }
    };

    public StorageStatusMonitor(Context context, StateChangeListener listener) {
        mListener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter.addDataScheme("file");
        context.registerReceiver(mReceiver, filter);
    }

    public void unregister(Context context) {
        context.unregisterReceiver(mReceiver);
    }
}
