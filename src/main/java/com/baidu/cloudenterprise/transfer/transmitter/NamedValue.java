/*
 * Plain key/value pair tied to the M3u8VideoTransmitter that created it; both fields are public
 * and mutable.
 */
package com.baidu.cloudenterprise.transfer.transmitter;

class NamedValue
{

    public String key;
    public String value;
    final M3u8VideoTransmitter owner;

    public NamedValue(M3u8VideoTransmitter m3u8videotransmitter, String s, String s1)
    {
        owner = m3u8videotransmitter;
        key = s;
        value = s1;
    }
}
