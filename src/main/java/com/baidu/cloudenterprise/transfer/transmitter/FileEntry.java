/*
 * Mutable record for one file of an M3u8VideoTransmitter, holding its paths, size, block count,
 * start index, source URLs and segment list.
 */
package com.baidu.cloudenterprise.transfer.transmitter;

import java.util.ArrayList;

class FileEntry
{

    public int blockCount;
    public String destinationPath;
    public long fileSize;
    public int startIndex;
    public String tempPath;
    public ArrayList<String> urls;
    final M3u8VideoTransmitter owner;
    public ArrayList<SegmentInfo> segments;

    /**
     * Both lists start empty rather than null.
     */
    public FileEntry(M3u8VideoTransmitter m3u8videotransmitter)
    {
        owner = m3u8videotransmitter;
        urls = new ArrayList<String>();
        segments = new ArrayList<SegmentInfo>();
    }
}
