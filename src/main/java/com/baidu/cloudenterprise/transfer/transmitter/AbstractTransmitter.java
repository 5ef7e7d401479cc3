/*
 * Base for transfer workers that share a task id, a TransmitConfig and retry counters, while
 * subclasses supply execute, transmit, reset, progress, pause and retry handling. restart clears
 * the counters and then calls reset and transmit(null), in that order, on the caller's thread.
 * isNetworkBlocked combines the config's Wi-Fi switch with the device's current network.
 * checkNetworkRetry limits how many times a network probe may run before the transfer is stopped.
 */
package com.baidu.cloudenterprise.transfer.transmitter;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.base.network.ServerUrls;
import com.baidu.cloudenterprise.kernel.device.network.NetworkStateHelper;
import com.baidu.cloudenterprise.kernel.device.network.NetworkUtils;
import com.baidu.cloudenterprise.transfer.transmitter.constant.TransmitErrorMessages;
import com.baidu.cloudenterprise.transfer.transmitter.throwable.Retry;
import com.baidu.cloudenterprise.transfer.transmitter.throwable.StopRequestException;

public abstract class AbstractTransmitter
{

    /**
     * Counters start at zero and cancelled starts false; startPosition and endPosition stay 0
     * unless a subclass assigns them.
     */
    public AbstractTransmitter(int taskId, TransmitConfig transmitconfig)
    {
        errorCount = 0;
        networkRetryCount = 0;
        cancelled = false;
        this.taskId = taskId;
        config = transmitconfig;
    }

    public abstract void execute();

    public long getEndPosition()
    {
        return endPosition;
    }

    public long getStartPosition()
    {
        return startPosition;
    }

    public abstract void onPauseChanged(boolean flag);

    protected abstract void onProgress(long l, long l1);

    protected abstract void onRetry(Retry retry)
        throws StopRequestException;

    /**
     * Counters are cleared before reset so the restarted run gets its full retry budget; reset and
     * transmit run synchronously on the calling thread.
     */
    public void restart()
    {
        errorCount = 0;
        networkRetryCount = 0;
        reset();
        transmit(null);
    }

    public void resetRateCalculator()
    {
        if(config.getRateCalculator() != null)
            config.getRateCalculator().reset();
    }

    protected abstract void reset();

    protected abstract void transmit(TransmitBlock transmitblock);

    /**
     * True only when Wi-Fi detection is on and the device is not on Wi-Fi; with detection off, any
     * network passes.
     */
    protected boolean isNetworkBlocked() {
        return config.isWifiDetectionOn() && !NetworkUtils.isWifi(BaseApplication.getContext());
    }

    /**
     * Two probes are allowed: with the counter at 0 and then at 1, it increments and checks
     * connectivity, and the third call throws a plain StopRequestException. A probe that finds the
     * connection blocked throws code 101 instead.
     */
    protected void checkNetworkRetry() throws StopRequestException {
        StopRequestException requestexception;
        if (networkRetryCount >= 2) {
            throw new StopRequestException();
        }
        ++networkRetryCount;
        (new StringBuilder("networkVerifierCheck::signalNetworkProcessRetryTimes = ")).append(networkRetryCount).toString();
        if (NetworkStateHelper.isConnectionBlocked(ServerUrls.getConnectImageUrl())) {
            requestexception = new StopRequestException(101, TransmitErrorMessages.getMessage(101));
            throw requestexception;

        }
    }

    protected int errorCount;
    protected int networkRetryCount;
    protected boolean cancelled;
    protected TransmitConfig config;
    protected int taskId;
    protected long startPosition;
    protected long endPosition;

}
