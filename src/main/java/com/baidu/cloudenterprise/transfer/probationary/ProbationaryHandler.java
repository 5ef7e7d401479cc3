/*
 * Runs state machine operations on the manager's background looper, so transitions happen on one
 * thread in the order they were posted.
 */
package com.baidu.cloudenterprise.transfer.probationary;

import android.os.Looper;
import android.os.Message;

import com.baidu.cloudenterprise.kernel.util.WeakReferenceHandler;
import com.baidu.cloudenterprise.transfer.probationary.state.IProbationaryState;

/**
 * Message codes map to IProbationaryState calls; obj carries the target state, or the listener for
 * NOTIFY.
 */
class ProbationaryHandler extends WeakReferenceHandler<ProbationaryManager2> {
    public static final int ACTION_MESSAGE_ALLOW = 1;
    public static final int ACTION_MESSAGE_BEGIN = 2;
    public static final int ACTION_MESSAGE_TERMINATE = 3;
    public static final int ACTION_MESSAGE_CANCEL = 4;
    public static final int ACTION_MESSAGE_NOTIFY = 5;
    public ProbationaryHandler(ProbationaryManager2 manager, Looper looper){
        super(manager, looper);
    }

    @Override
    protected void dispatchMessage(ProbationaryManager2 manager, Message message) {
        switch(message.what){
            // Allow and begin both call start on the state that was current when the message was
            // posted, which may no longer be the current state.
            case ACTION_MESSAGE_ALLOW:
                ((IProbationaryState)message.obj).start();
                break;
            case ACTION_MESSAGE_BEGIN:
                ((IProbationaryState)message.obj).start();
                break;
            case ACTION_MESSAGE_TERMINATE:
                ((IProbationaryState)message.obj).turnOff();
                break;
            case ACTION_MESSAGE_CANCEL:
                ((IProbationaryState)message.obj).cancel();
                break;
            // Answers a state query on the looper thread, after earlier queued operations; after
            // reset the holder's current state is null, so the listener is told the feature is
            // unusable.
            case ACTION_MESSAGE_NOTIFY:
                OnProbationaryListener listener = (OnProbationaryListener) message.obj;
                IProbationaryState currentState = manager.stateHolder.getCurrentState();
                if (currentState == null) {
                    listener.onUnusable();
                } else {
                    currentState.notifyListener(listener);
                }
                break;
        }

    }
}
