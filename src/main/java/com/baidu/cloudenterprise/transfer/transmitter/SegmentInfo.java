/*
 * Mutable per-segment record (index, byte offset, state and URL) owned by an M3u8VideoTransmitter.
 */
package com.baidu.cloudenterprise.transfer.transmitter;

class SegmentInfo
{

    public int index;
    public long offset;
    public int state;
	public String url;
    final M3u8VideoTransmitter owner;


	SegmentInfo(M3u8VideoTransmitter m3u8videotransmitter)
	{
        owner = m3u8videotransmitter;
	}

}
