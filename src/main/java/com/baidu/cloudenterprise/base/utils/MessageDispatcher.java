/*
 * Sends one Message to every registered Handler, using a process-wide registry guarded by a single
 * lock. A handler must be registered before a broadcast to receive it. Each handler gets its own
 * Message, which is queued on that handler's thread rather than run inline.
 */
package com.baidu.cloudenterprise.base.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class MessageDispatcher {
    /**
     * Shared by the broadcasts and by registration, so adding or removing a handler waits until a
     * running broadcast has queued all its messages.
     */
    private static final Object LOCK = new Object();
    private static ArrayList<Handler> handlers = new ArrayList<Handler>();
    
    public static void broadcastMessage(int what, int arg1, int arg2, Bundle bundle) {
        synchronized (LOCK) {
            for (Handler hd : handlers) {
                if (hd != null) {
                    // obtainMessage binds the message to this handler, which sendToTarget relies
                    // on.
                    Message message = hd.obtainMessage();
                    message.what = what;
                    message.arg1 = arg1;
                    message.arg2 = arg2;
                    if (bundle != null) {
                        message.setData(bundle);
                    }
                    message.sendToTarget();
                }
            }
        }
    }
    
    /**
     * Every handler receives the same obj reference, so a mutable object is shared among their
     * threads.
     */
    public static void broadcastMessage(int what, int arg1 ,int arg2,Object obj ,Bundle bundle){
        if(handlers == null || handlers.isEmpty()){
            return;
        }
        synchronized (LOCK) {
            for (Handler hd : handlers) {
                Message message = Message.obtain();
                message.what = what;
                message.arg1 = arg1;
                message.arg2 = arg2;
                message.obj = obj;
                message.setData(bundle);
                hd.sendMessage(message);
            }
        }
    }
    
    public static void broadcastMessage(int what) {
        // Sends what with both args zero and no obj or bundle.
        broadcastMessage(what, 0, 0, null, null);
    }
    
    public static void registerHandler(Handler handler) {
        if (handler != null) {
            synchronized (LOCK) {
                // Duplicates are not checked, so a handler registered twice receives each
                // broadcast twice; unregister removes one occurrence per call.
                handlers.add(handler);
            }
        }
    }
    public static void unregisterHandler(Handler handler) {
        if (handler != null) {
            synchronized (LOCK) {
                handlers.remove(handler);
            }
        }
    }
}
