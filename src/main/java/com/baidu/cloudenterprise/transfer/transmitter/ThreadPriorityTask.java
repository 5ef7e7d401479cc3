/*
 * Runnable that restarts its owning M3u8VideoTransmitter at lowered priority, on whatever thread
 * runs it.
 */
package com.baidu.cloudenterprise.transfer.transmitter;

import android.os.Process;

class ThreadPriorityTask
    implements Runnable
{

    final M3u8VideoTransmitter owner;

    ThreadPriorityTask(M3u8VideoTransmitter m3u8videotransmitter)
    {
        owner = m3u8videotransmitter;
    }

    public void run()
    {
        // Priority 10 is Android's background level, below the default of 0, so the transfer
        // yields to foreground work.
        Process.setThreadPriority(10);
        // All three retry counters are cleared before reset and transmit so the new run starts
        // with a full retry budget.
        owner.errorCount = 0;
        owner.smoothRetryCount = 0;
        owner.networkRetryCount = 0;
        owner.reset();
        owner.transmit(null);
    }
}
