/*
 * Runnable that restarts a TransmitTask by clearing its counters before reset and transmit(null),
 * so the new run starts with a full retry budget.
 */
package com.baidu.cloudenterprise.transfer.transmitter;

class TransmitTaskRunnable
    implements Runnable
{

    TransmitTaskRunnable(TransmitTask transmittask)
    {
        owner = transmittask;
    }

    public void run()
    {
        owner.errorCount = 0;
        owner.networkRetryCount = 0;
        owner.reset();
        owner.transmit(null);
    }

    final TransmitTask owner;
}
