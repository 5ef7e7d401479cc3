package com.baidu.cloudenterprise.kernel.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its owner weakly, so pending messages do not keep the owner alive. Messages
 * reach {@link #dispatchMessage(Object, Message)} only while the owner is still reachable; once it
 * has been collected they are dropped.
 *
 * @param <T> the owner type
 */
public abstract class WeakReferenceHandler<T> extends Handler {

    private final WeakReference<T> mReference;

    /**
     * Handles messages on the main thread, so it may be created on any thread.
     */
    public WeakReferenceHandler(T reference) {
        this(reference, Looper.getMainLooper());
    }

    public WeakReferenceHandler(T reference, Looper looper) {
        super(looper);
        mReference = new WeakReference<T>(reference);
    }

    @Override
    public void handleMessage(Message msg) {
        T reference = mReference.get();
        if (reference != null) {
            dispatchMessage(reference, msg);
        }
    }

    /**
     * Handles msg for the live owner reference.
     */
    protected abstract void dispatchMessage(T reference, Message msg);
}
