/*
 * Serializable description of one byte range of a transfer, with its candidate download URLs and a
 * cursor over them. nextUrl walks the URL list and gives each entry three attempts before moving
 * on; setUrls restarts the walk. copy makes a shallow clone, so copies share the URL list but
 * advance their own cursors.
 */
package com.baidu.cloudenterprise.transfer.transmitter;

import android.util.Pair;

import com.baidu.cloudenterprise.kernel.util.CollectionUtil;
import com.baidu.cloudenterprise.transfer.transmitter.locate.LocateDownloadUrls;
import com.google.gson.annotations.Expose;

import java.util.List;

public class TransmitBlock
    implements Cloneable
{

    @Expose
    public long completeSize;
    @Expose
    public int blockId;
    @Expose
    public String destinationPath;
    @Expose
    public long fileSize;
    /**
     * Cursor stored as (URL index, attempts on that URL); null means the next nextUrl call starts
     * over at the first URL.
     */
    private Pair<Integer, Integer> indexTimesPair;
    @Expose
    public long startPosition;
    @Expose
    public String tempDestinationPath;
    @Expose
    public long endPosition;
    public List<LocateDownloadUrls> urls;

    public TransmitBlock()
    {
        indexTimesPair = null;
    }

    public Object clone()
    {
        return copy();
    }

    /**
     * Replacing the list also drops the cursor, so the walk restarts at index 0 on the new list.
     */
    public void setUrls(List<LocateDownloadUrls> list)
    {
        urls = list;
        indexTimesPair = null;
    }

    /**
     * 尝试获取下一个下载链接
     * 
     */
    public LocateDownloadUrls nextUrl(boolean tryTimes)
    {
    	Pair<Integer, Integer> pair;
        LocateDownloadUrls locatedownloadurls;
        int index;
        
        // An empty list returns null and leaves the cursor untouched.
        if (CollectionUtil.isEmpty(urls))
        {
        	locatedownloadurls = null;
        } 
        else
        {
            // Trace with two URLs and tryTimes true on each call: the pairs run (0,1), (0,2),
            // (0,3), (1,1), (1,2), (1,3). Index 2 is then out of range, so the call returns null
            // and clears the cursor. With tryTimes false the cursor stays put and the same URL
            // comes back again.
            if (indexTimesPair == null)
            {
                indexTimesPair = new Pair<Integer, Integer>(Integer.valueOf(0), Integer.valueOf(1));
            } 
            else  if (tryTimes)
            {
                int i = ((Integer)indexTimesPair.second).intValue();
                if (i >= 3)
                    indexTimesPair = new Pair<Integer, Integer>(Integer.valueOf(1 + ((Integer)indexTimesPair.first).intValue()), Integer.valueOf(1));
                else
                    indexTimesPair = new Pair<Integer, Integer>(indexTimesPair.first, Integer.valueOf(i + 1));
            }
            index = ((Integer)indexTimesPair.first).intValue();
            // Running past the end returns null once and resets the cursor, so the following call
            // starts at the first URL again.
            if (index >= urls.size())
            {
                indexTimesPair = null;
                locatedownloadurls = null;
            } 
            else
            {
            	locatedownloadurls = urls.get(index);
            	
            	pair = indexTimesPair;
            	
                (new StringBuilder()).append(index).append(",").append(pair.second).toString();
            }
        }
        return locatedownloadurls;
    }

    /**
     * super.clone copies fields shallowly, so urls is shared between copies. Each advance replaces
     * the cursor Pair instead of changing it, so each copy moves on independently. The fallback
     * branch copies every field except the cursor.
     */
    public TransmitBlock copy()
    {
    	 TransmitBlock transmitBlock = null;
    	 
    	 try
         {
             transmitBlock = (TransmitBlock) super.clone();
         }
         catch(CloneNotSupportedException e)
         {
        	 e.getMessage();
        	 transmitBlock = new TransmitBlock();
             transmitBlock.urls = urls;
             transmitBlock.destinationPath = destinationPath;
             transmitBlock.tempDestinationPath = tempDestinationPath;
             transmitBlock.fileSize = fileSize;
             transmitBlock.startPosition = startPosition;
             transmitBlock.endPosition = endPosition;
             transmitBlock.completeSize = completeSize;
             transmitBlock.blockId = blockId;
         }
        return transmitBlock;
    }

    @Override
    public String toString()
    {
        return (new StringBuilder("TransmitBlock [urls=")).append(urls).append(", destinationPath=").append(destinationPath).append(", tempDestinationPath=").append(tempDestinationPath).append(", fileSize=").append(fileSize).append(", startPosition=").append(startPosition).append(", endPosition=").append(endPosition).append(", completeSize=").append(completeSize).append(", blockId=").append(blockId).append(", mIndexTimesPair=").append(indexTimesPair).append("]").toString();
    }
}
