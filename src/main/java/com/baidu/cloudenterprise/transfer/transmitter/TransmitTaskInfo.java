/*
 * Mutable progress record for an M3u8VideoTransmitter task: paths, sizes, start position, URLs and
 * segments.
 */
package com.baidu.cloudenterprise.transfer.transmitter;

import java.util.ArrayList;

class TransmitTaskInfo
{

    public int blockCount;
    public long completeSize;
    /**
     * 最终目标存放位置
     **/
    public String destinationPath;
    public long fileSize;
    public long startPosition;
    /** 临时存放目标位置
     *  
     * */
    public String tempDestinationPath;
    public ArrayList<String> urls;
    final M3u8VideoTransmitter owner;
    public ArrayList<SegmentInfo> segments;

    public TransmitTaskInfo(M3u8VideoTransmitter m3u8videotransmitter)
    {
        owner = m3u8videotransmitter;
        urls = new ArrayList<String>();
        segments = new ArrayList<SegmentInfo>();
    }

    /**
     * 重置task下载信息
     **/
    public void reset()
    {
		// Both lists are emptied in place. Paths become empty strings rather than null, and sizes
		// and the start position become 0. blockCount keeps its value.
		urls.clear();
		segments.clear();
		destinationPath = "";
		fileSize = 0;
        tempDestinationPath = "";
        completeSize = 0;
        startPosition = 0;
    }


}
