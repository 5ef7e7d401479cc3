/*
 * Timed acceleration state. Entering it records the start time and schedules a one-second tick on
 * its own handler thread. Each tick sends the remaining milliseconds to listeners and reschedules
 * itself; once time runs out, it hands the calculator to the ended state and switches to it.
 * turnOff stops the ticks, quits the thread and returns to unusable, and this object's monitor
 * guards the timer against the tick and manager threads.
 */
package com.baidu.cloudenterprise.transfer.probationary.state;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.baidu.cloudenterprise.base.storge.config.ServerFeatureConfig;
import com.baidu.cloudenterprise.transfer.probationary.OnProbationaryListener;
import com.baidu.cloudenterprise.transfer.probationary.ProbationaryStateHolder;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 加速中状态
 * <li>
 *     <ol>每秒通知剩余时间</ol>
 *     <ol>超时后进入结束状态</ol>
 * </li>
 *
 */
public class RunningState extends BaseProbationaryState implements Runnable {
    private final HandlerThread thread;
    private final Handler handler;
    private final Bundle bundle;
    /**
     * -1 means the timer is not running; the value comes from elapsedRealtime, so changes to the
     * wall clock do not affect the countdown.
     */
    private volatile long startTime;//ms
    private final long timeout;//ms
    private IEffectCalculator calculator;

    public RunningState(ProbationaryStateHolder stateHolder,
                        Collection<OnProbationaryListener> listeners,
                        Bundle data) {
        super(stateHolder, listeners);
        this.bundle = data;
        // The duration is read in seconds, with the server config value as the fallback when the
        // bundle lacks it; e.g. 300 gives a 300000 ms timeout.
        long dur = data.getLong(
                "com.baidu.cloudenterprise.transfer.extra.DURATION",
                ServerFeatureConfig.getInstance().upDownloadSpeedTime) * 1000L;
        timeout = dur;
        "mTimeout:".concat(timeout + "");

        startTime = -1;//-1表示未在计时

        // Each running state owns a thread that starts at construction, even if the state is never
        // entered.
        thread = new HandlerThread("RunningState-Thread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public void start() {
        //no-op
    }

    @Override
    public synchronized void turnOff() {
        //停止计时并回到不可用状态
        startTime = -1;
        handler.removeCallbacks(this);
        // Quitting ends the thread, so this instance's handler no longer delivers ticks
        // afterwards.
        thread.quit();
        stateHolder.setCurrentState(stateHolder.getUnusableState());
    }

    @Override
    public synchronized void cancel() {
        //no-op
    }

    @Override
    public synchronized void notifyListener(OnProbationaryListener listener) {
        // Queries get no reply until the timer has started.
        if (startTime != -1) {
            listener.onRunning(bundle, getRemainingTime());
        }
        //else, no-op
    }

    @Override
    public synchronized void onEnter() {
        // Starts only when not already timing, so a second entry while running does not post a
        // second tick chain; the first tick comes one second after entry.
        if(startTime <= 0) {
            startTime = SystemClock.elapsedRealtime();
            handler.postDelayed(this, 1000);
            "mStartTime:".concat(startTime + "");
        }
    }

    @Override
    public synchronized void run() {
        // A tick still queued after turnOff sees -1 and does nothing.
        if(startTime != -1) {
            long remainingTime = getRemainingTime();
            "getLeftTime:".concat(remainingTime + "");
            // E.g. with a 300000 ms timeout and 299000 ms elapsed, 1000 is reported and another
            // tick is posted; at 300000 elapsed the result is 0 and the state ends.
            if (remainingTime > 0) {
                if (listeners != null) {
                    for (OnProbationaryListener listener : new ArrayList<>(listeners)) {
                        listener.onRunning(bundle, remainingTime);
                    }
                }
                //继续计时
                handler.postDelayed(this, 1000);
            } else {
                // Cleared before the switch so that late ticks and queries treat the timer as
                // stopped.
                startTime = -1;
                //计时结束,进入结束状态
                IProbationaryState endedState = stateHolder.getEndedState();
                // Without an ended state the timer stops, but the machine stays in this state.
                if (endedState != null) {
                    if (endedState instanceof EndedState) {
                        ((EndedState) endedState).setCalculator(calculator);
                    }

                    stateHolder.setCurrentState(endedState);
                }
            }
        }
    }

    synchronized void setCalculator(IEffectCalculator iEffectCalculator){
        calculator = iEffectCalculator;
    }

    /**
     * Remaining milliseconds, computed as the timeout minus the time elapsed since start; the
     * result is negative once time has passed.
     */
    private long getRemainingTime(){
        final long now = SystemClock.elapsedRealtime();
        String s = "now:" + now + ",start:" + startTime + ",(now-start):" + (now - startTime);
        return timeout - (now - startTime);
    }
}
