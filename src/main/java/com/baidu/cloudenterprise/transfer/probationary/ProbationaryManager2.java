/*
 * Coordinates the acceleration trial: it owns the shared listener set, the state holder and a
 * background handler thread. Control calls read the holder's current state on the caller's thread
 * and post it to ProbationaryHandler, which runs the matching state method on the background
 * looper. queryProbationary calls the transfer API synchronously, reports the qualification to a
 * ResultReceiver, and builds the pre-begin, running and ended states from the returned button
 * texts. Those states must exist before begin or allow can move the machine out of the unusable
 * state.
 */
package com.baidu.cloudenterprise.transfer.probationary;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.ResultReceiver;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.transfer.io.TransferApi;
import com.baidu.cloudenterprise.transfer.io.model.ProbationaryButtonInfo;
import com.baidu.cloudenterprise.transfer.io.model.ProbationaryQualificationsResponse;
import com.baidu.cloudenterprise.transfer.probationary.state.IEffectCalculator;
import com.baidu.cloudenterprise.transfer.probationary.state.IProbationaryState;
import com.baidu.cloudenterprise.transfer.probationary.state.UnusableState;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import org.json.JSONException;

/**
 * 加速试用管理类,操作通过后台线程分发给当前状态
 */
public class ProbationaryManager2 implements IProbationary {
    /**
     * Synchronized set passed by reference to every state, so listeners registered later still
     * reach states already built; adding the same listener twice stores it once.
     */
    private Collection<OnProbationaryListener> listeners;
    /**
     * Package-visible so ProbationaryHandler can read the current state when answering queryState.
     */
    ProbationaryStateHolder stateHolder;

    /**以下为控制操作过程的代码...*/
    private final HandlerThread handlerThread;
    private Handler handler;


    public ProbationaryManager2(){
        listeners = Collections.synchronizedSet(new HashSet<OnProbationaryListener>());
        stateHolder = new ProbationaryStateHolder(listeners);

        // The thread is started before the handler is built because getLooper returns null for a
        // thread that was never started.
        handlerThread = new HandlerThread("ActionHandlerThread", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new ProbationaryHandler(this, handlerThread.getLooper());
    }

    @Override
    public void allow(IEffectCalculator iEffectCalculator){
        // The state is captured here and carried in the message, so if the state changes before
        // the message runs, start still runs on this captured state.
        IProbationaryState state = stateHolder.getCurrentState();
        if(state != null){
            "allow():".concat(state + "");
            // Only the unusable state stores the calculator; from there it is handed on to
            // pre-begin, then running, then ended as each transition happens.
            if(state instanceof UnusableState){
                ((UnusableState)state).setCalculator(iEffectCalculator);
            }
            // A null current state, as after reset, makes the call do nothing.
            handler.obtainMessage(ProbationaryHandler.ACTION_MESSAGE_ALLOW, state).sendToTarget();
        }
    }

    /**
     * 开始进入本次加速状态机
     *
     */
    @Override
    public void begin() {
        // Same posting pattern as allow, but no calculator is passed; from unusable this moves to
        // pre-begin, and from pre-begin to running.
        IProbationaryState state = stateHolder.getCurrentState();
        if(state != null){
            "begin():".concat(state + "");
            handler.obtainMessage(ProbationaryHandler.ACTION_MESSAGE_BEGIN, state).sendToTarget();
        }
    }

    /**
     * 通知当前状态提前结束
     */
    @Override
    public void turnOff() {
        // Pre-begin and ended notify unusable and reset the holder, running stops its timer and
        // returns to unusable, and unusable ignores it.
        IProbationaryState state = stateHolder.getCurrentState();
        if(state != null){
            "turnOff():".concat(state + "");
            handler.obtainMessage(ProbationaryHandler.ACTION_MESSAGE_TERMINATE, state).sendToTarget();
        }
    }

    /**
     * 撤销本次加速
     *
     */
    @Override
    public void cancel() {
        // Only pre-begin reacts, returning to the unusable state; the other states ignore cancel.
        IProbationaryState state = stateHolder.getCurrentState();
        if(state != null){
            "cancel():".concat(state + "");
            handler.obtainMessage(ProbationaryHandler.ACTION_MESSAGE_CANCEL, state).sendToTarget();
        }
    }

    @Override
    public void addListener(OnProbationaryListener listener) {
        if(listener != null){
            // add returns false when the listener is already registered.
            boolean addResult = listeners.add(listener);
            String s = "addListener(" + listener + "):" + addResult;
        }
    }

    @Override
    public void removeListener(OnProbationaryListener listener) {
        if(listener != null){
            // Removing a listener that was never registered returns false and changes nothing.
            boolean result = listeners.remove(listener);
            String s = "removeListener(" + listener + "):" + result;
        }
    }

    @Override
    public void queryState(OnProbationaryListener listener) {
        if (listener != null) {
            // Posted rather than answered here, so the reply arrives on the looper thread after
            // operations queued earlier.
            handler.obtainMessage(ProbationaryHandler.ACTION_MESSAGE_NOTIFY, listener).sendToTarget();
        }
    }

    @Override
    public void queryProbationary(ResultReceiver receiver){
        // The network request runs on the calling thread; any of the caught exceptions leaves
        // result null, which leads to the failure reply below.
        ProbationaryQualificationsResponse result = null;
        try {
            TransferApi api = new TransferApi(AccountManager.getInstance().getUserName(),
                    AccountManager.getInstance().getStoken(), AccountManager.getInstance().getCompanyId());
            result = api.queryProbation();
        } catch (KeyManagementException e) {
            e.getMessage();
        } catch (UnrecoverableKeyException e) {
            e.getMessage();
        } catch (NoSuchAlgorithmException e) {
            e.getMessage();
        } catch (KeyStoreException e) {
            e.getMessage();
        } catch (JSONException e) {
            e.getMessage();
        } catch (IOException e) {
            e.getMessage();
        } catch (RemoteException e) {
            e.getMessage();
        }
        "query result:".concat(result + "");

        Bundle data = new Bundle();
        // Success needs a parsed response with errno 0: the receiver gets code 1 with the speed-up
        // flag; otherwise it gets code 2 with an empty bundle and no states are built.
        if(result != null && result.errno == 0){
            if(receiver != null) {
                data.putBoolean("com.baidu.cloudenterprise.RESULT", result.mSpeedup);
                receiver.send(1, data);
            }

            ProbationaryButtonInfo buttonInfo = result.mButtonInfo;
            // Each state is built only from a section the server sent; a missing section leaves
            // that state unbuilt, and a state built by an earlier query is kept.
            setupPreBeginState(buttonInfo);
            setupRunningState(buttonInfo, result.mDuration);
            setupEndedState(buttonInfo);

        }else if(receiver != null){
            receiver.send(2, Bundle.EMPTY);
        }
    }

    private void setupEndedState(ProbationaryButtonInfo buttonInfo){
        if(buttonInfo != null && buttonInfo.mAfterIncr != null){
            Bundle afterIncrData = new Bundle(3);
            afterIncrData.putString("com.baidu.cloudenterprise.transfer.extra.AFTER_INTRO_DOWN", buttonInfo.mAfterIncr.mIntroDown);
            afterIncrData.putString("com.baidu.cloudenterprise.transfer.extra.AFTER_BUTTON_MSG_DOWN", buttonInfo.mAfterIncr.mButtonMsgDown);
            afterIncrData.putString("com.baidu.cloudenterprise.transfer.extra.AFTER_INTRO_DOWN_NOT_GOOD", buttonInfo.mAfterIncr.mIntroDownNotGood);

            // The holder ignores this when an ended state already exists, so texts from a later
            // query do not replace the earlier ones.
            stateHolder.createEndedState(listeners, afterIncrData);
        }
    }
    private void setupRunningState(ProbationaryButtonInfo buttonInfo, long duration){
        if(buttonInfo != null && buttonInfo.mIncring != null){
            Bundle incring = new Bundle(3);
            // Stored as returned; RunningState multiplies it by 1000 to get its millisecond
            // timeout.
            incring.putLong("com.baidu.cloudenterprise.transfer.extra.DURATION", duration);
            incring.putString("com.baidu.cloudenterprise.transfer.extra.INCRING_INTRO_DOWN", buttonInfo.mIncring.mIntroDown);
            incring.putString("com.baidu.cloudenterprise.transfer.extra.INCRING_BUTTON_MSG_DOWN", buttonInfo.mIncring.mButtonMsgDown);

            stateHolder.createRunningState(listeners, incring);
        }
    }
    private void setupPreBeginState(ProbationaryButtonInfo buttonInfo){
        if(buttonInfo != null && buttonInfo.mBeforeIncr != null){
            Bundle beforeIncrData = new Bundle(2);
            beforeIncrData.putString("com.baidu.cloudenterprise.transfer.extra.BEFORE_INTRO_DOWN", buttonInfo.mBeforeIncr.mIntroDown);
            beforeIncrData.putString("com.baidu.cloudenterprise.transfer.extra.BEFORE_BUTTON_MSG_DOWN", buttonInfo.mBeforeIncr.mButtonMsgDown);

            // Like the other setup methods, this has no effect when a pre-begin state already
            // exists.
            stateHolder.createPreBeginState(listeners, beforeIncrData);
        }
    }

    /**
     * Turns off the current state before stopping the background looper; after the looper quits,
     * posted operations are no longer handled.
     */
    public void destroy(){
        turnOff();
        handlerThread.quit();
    }
}
