/*
 * Routes app-wide notification codes to the one Handler that registered most recently, so network
 * code can signal the UI without holding a reference to it. Every access to the handler goes
 * through one lock. A later registration replaces the earlier one, and messages sent while none is
 * registered are dropped.
 */
package com.baidu.cloudenterprise.base.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class MessageDispatcher {
    private static final Object LOCK = new Object();
    private static Handler handler = null;

    public static void setHandler(Handler _handler) {
        synchronized (LOCK) {
            handler = _handler;
        }
    }

    /**
     * Clears the handler only if the given one is still registered, so a screen that unregisters
     * late cannot remove its successor's handler.
     */
    public static void clearHandler(Handler _handler) {
        synchronized (LOCK) {
            if (handler == _handler) {
                handler = null;
            }
        }
    }

    public static void sendMessage(int messageCode, int arg1, int arg2) {
        synchronized (LOCK) {
            Handler h = handler;
            if (h != null) {
                Message msg = h.obtainMessage();
                msg.what = messageCode;
                msg.arg1 = arg1;
                msg.arg2 = arg2;
                msg.sendToTarget();
            }
        }
    }

    /**
     * Same as sendMessage but attaches a Context as msg.obj. The message keeps that reference
     * until it is handled.
     */
    public static void sendMessageWithContext(int messageCode, int arg1, int arg2, Context context) {
        synchronized (LOCK) {
            if (handler != null) {
                Handler h = handler;
                Message msg = h.obtainMessage();
                msg.what = messageCode;
                msg.arg1 = arg1;
                msg.arg2 = arg2;
                msg.obj = context;
                msg.sendToTarget();
            }
        }
    }
}
