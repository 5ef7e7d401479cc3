package com.baidu.cloudenterprise.kernel.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import java.lang.ref.WeakReference;

/**
 * A ResultReceiver that holds its target (an activity, fragment or presenter) weakly, so a running
 * job does not keep a closed screen alive. Results reach {@link #onResult(Object, int, Bundle)}
 * only while the target is still reachable; later ones are dropped.
 *
 * @param <T> the target type
 */
public abstract class WeakRefResultReceiver<T> extends ResultReceiver {

    private final WeakReference<T> mReference;

    public WeakRefResultReceiver(T reference, Handler handler) {
        super(handler);
        mReference = new WeakReference<T>(reference);
    }

    @Override
    protected final void onReceiveResult(int resultCode, Bundle resultData) {
        T reference = mReference.get();
        if (reference != null) {
            onResult(reference, resultCode, resultData);
        }
    }

    /**
     * Handles a result for the live target.
     */
    protected abstract void onResult(T reference, int resultCode, Bundle resultData);
}
