package com.baidu.cloudenterprise.transfer.probationary;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.os.SystemClock;

import com.baidu.cloudenterprise.transfer.probationary.state.IEffectCalculator;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Offers the download speed-up trial once a download runs: asks the server whether the account may
 * try it (IProbationary.queryProbationary, which also builds the trial's states) and, when it may,
 * lets the trial be offered (IProbationary.allow) with this object as the calculator of its effect.
 * The effect is the gain, in percent, of the running downloads' total rate at the end of the trial
 * over their rate measured before it was offered.
 */
public class DownloadSpeedUpTrial implements IEffectCalculator, Runnable {

    /**
     * The managers already offered a trial (or being asked about one): one offer for each.
     */
    private static final Set<IProbationary> OFFERED = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<IProbationary, Boolean>()));

    /**
     * How long to wait for the running downloads to report a rate before the trial is offered.
     */
    private static final long RATE_WAIT_MILLIS = 10000;

    private static final long RATE_POLL_MILLIS = 500;

    private final IProbationary probationary;

    private final ContentResolver resolver;

    private final Uri tasksUri;

    /**
     * The downloads' total rate before the trial; 0 when none was measured.
     */
    private long baseRate;

    private DownloadSpeedUpTrial(IProbationary probationary, ContentResolver resolver, Uri tasksUri) {
        this.probationary = probationary;
        this.resolver = resolver;
        this.tasksUri = tasksUri;
    }

    /**
     * Called by the download scheduler when it starts a task. The first call for a manager asks
     * the server on a thread of its own; a failed question is asked again on a later call.
     *
     * @param tasksUri the download tasks of the account, with their state and rate
     */
    public static void offer(IProbationary probationary, ContentResolver resolver, Uri tasksUri) {
        if (OFFERED.add(probationary)) {
            new Thread(new DownloadSpeedUpTrial(probationary, resolver, tasksUri), "SpeedUpTrial").start();
        }
    }

    @Override
    public void run() {
        QualificationReceiver qualification = new QualificationReceiver();
        probationary.queryProbationary(qualification);
        if (!qualification.answered) {
            OFFERED.remove(probationary);
            return;
        }
        if (!qualification.speedup) {
            return;
        }
        final long deadline = SystemClock.elapsedRealtime() + RATE_WAIT_MILLIS;
        baseRate = runningRate();
        while (baseRate <= 0 && SystemClock.elapsedRealtime() < deadline) {
            try {
                Thread.sleep(RATE_POLL_MILLIS);
            } catch (InterruptedException e) {
                break;
            }
            baseRate = runningRate();
        }
        probationary.allow(this);
    }

    @Override
    public int calculateEffect() {
        if (baseRate <= 0) {
            return -1;
        }
        return (int) ((runningRate() - baseRate) * 100 / baseRate);
    }

    /**
     * The total rate of the running downloads (state 104), bytes a second.
     */
    private long runningRate() {
        long rate = 0;
        Cursor cursor = resolver.query(tasksUri, new String[] {"rate"}, "state=?",
                new String[] {String.valueOf(104)}, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    rate += cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        return rate;
    }

    /**
     * The answer of queryProbationary, given on the asking thread (no handler): code 1 with the
     * speed-up flag, code 2 on any failure.
     */
    private static class QualificationReceiver extends ResultReceiver {

        boolean answered;

        boolean speedup;

        QualificationReceiver() {
            super(null);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultCode == 1) {
                answered = true;
                speedup = resultData.getBoolean("com.baidu.cloudenterprise.RESULT", false);
            }
        }
    }
}
