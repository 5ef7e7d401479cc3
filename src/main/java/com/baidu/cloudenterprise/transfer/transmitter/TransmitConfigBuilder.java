/*
 * Fluent builder for TransmitConfig: each setter stores one value and returns the builder for
 * chaining, and build copies the current values into a new config.
 */
package com.baidu.cloudenterprise.transfer.transmitter;

import com.baidu.cloudenterprise.transfer.transmitter.ratecaculator.IRateCalculator;
import com.baidu.cloudenterprise.transfer.transmitter.ratelimiter.IRateLimiter;
import com.baidu.cloudenterprise.transfer.transmitter.statuscallback.IStatusCallback;
import com.baidu.cloudenterprise.transfer.transmitter.wifisetting.DisabledWiFiDetectionSwitcher;
import com.baidu.cloudenterprise.transfer.transmitter.wifisetting.IWiFiDetectionSwitcher;

public final class TransmitConfigBuilder
{

    /**
     * Defaults: retries and progress on, network not ignored, no callback or rate calculator, and
     * a DisabledWiFiDetectionSwitcher; rateLimiter stays null unless it is set.
     */
    public TransmitConfigBuilder()
    {
        ignoreNetwork = false;
        retryEnabled = true;
        progressEnabled = true;
        statusCallback = null;
        rateCalculator = null;
        wifiDetectionSwitcher = new DisabledWiFiDetectionSwitcher();
    }

    public TransmitConfigBuilder setWifiDetectionSwitcher(IWiFiDetectionSwitcher iwifidetectionswitcher)
    {
        wifiDetectionSwitcher = iwifidetectionswitcher;
        return this;
    }

    public TransmitConfigBuilder setProgressEnabled(boolean flag)
    {
        progressEnabled = flag;
        return this;
    }

    public TransmitConfigBuilder setStatusCallback(IStatusCallback istatuscallback)
    {
        statusCallback = istatuscallback;
        return this;
    }

    public TransmitConfigBuilder setRateCalculator(IRateCalculator iratecalculator)
    {
        rateCalculator = iratecalculator;
        return this;
    }

    public TransmitConfigBuilder setRateLimiter(IRateLimiter iratelimiter)
    {
        rateLimiter = iratelimiter;
        return this;
    }

    /**
     * The dummy byte selects the package-visible TransmitConfig constructor.
     */
    public TransmitConfig build()
    {
        return new TransmitConfig(this, (byte)0);
    }

    boolean progressEnabled;
    IRateCalculator rateCalculator;
    /**
     * retryEnabled and ignoreNetwork have no setters: ignoreNetwork is public and can be assigned
     * directly, while retryEnabled keeps its default of true.
     */
    boolean retryEnabled;
    IStatusCallback statusCallback;
    IRateLimiter rateLimiter;
    public boolean ignoreNetwork;
    IWiFiDetectionSwitcher wifiDetectionSwitcher;
}
