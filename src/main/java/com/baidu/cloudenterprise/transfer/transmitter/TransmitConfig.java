/*
 * Holds the settings a transmitter reads: retry and progress flags, a status callback, a rate
 * calculator and limiter, a Wi-Fi detection switch and a network-ignore flag. There are no
 * setters, and values are copied from a TransmitConfigBuilder at construction. Later changes to
 * that builder therefore don't reach a config that was already built.
 */
package com.baidu.cloudenterprise.transfer.transmitter;

import com.baidu.cloudenterprise.transfer.transmitter.ratecaculator.IRateCalculator;
import com.baidu.cloudenterprise.transfer.transmitter.ratelimiter.IRateLimiter;
import com.baidu.cloudenterprise.transfer.transmitter.statuscallback.IStatusCallback;
import com.baidu.cloudenterprise.transfer.transmitter.wifisetting.IWiFiDetectionSwitcher;

public final class TransmitConfig
{

    private boolean retryEnabled;
    private boolean progressEnabled;
    private IStatusCallback statusCallback;
    private IRateCalculator rateCalculator;
    private IWiFiDetectionSwitcher wifiDetectionSwitcher;
    private boolean ignoreNetwork;
    private IRateLimiter rateLimiter;


    /**
     * The byte argument is ignored; it only gives this package-visible constructor a signature
     * distinct from the private one.
     */
    TransmitConfig(TransmitConfigBuilder transmitconfigbuilder, byte unused)
    {
        this(transmitconfigbuilder);
    }

    private TransmitConfig(TransmitConfigBuilder transmitconfigbuilder)
    {
        retryEnabled = transmitconfigbuilder.retryEnabled;
        progressEnabled = transmitconfigbuilder.progressEnabled;
        statusCallback = transmitconfigbuilder.statusCallback;
        rateCalculator = transmitconfigbuilder.rateCalculator;
        wifiDetectionSwitcher = transmitconfigbuilder.wifiDetectionSwitcher;
        ignoreNetwork = transmitconfigbuilder.ignoreNetwork;
        rateLimiter = transmitconfigbuilder.rateLimiter;
    }

    /**
     * A SecurityException from the switcher reads as off, which lets any network pass.
     */
    public boolean isWifiDetectionOn()
    {
        boolean isOn = false;

        try
        {
            isOn = wifiDetectionSwitcher.isEnabled();
        }
        catch(SecurityException securityexception) { }
        return isOn;
    }

    public boolean isProgressEnabled()
    {
        return progressEnabled;
    }

    public IStatusCallback getStatusCallback()
    {
        return statusCallback;
    }

    /**
     * Equivalent to checking getRateCalculator for null.
     */
    public boolean hasRateCalculator()
    {
        return rateCalculator != null;
    }

    public boolean isIgnoreNetwork()
    {
        return ignoreNetwork;
    }

    public IRateCalculator getRateCalculator()
    {
        return rateCalculator;
    }

    public IRateLimiter getRateLimiter()
    {
        return rateLimiter;
    }

}
