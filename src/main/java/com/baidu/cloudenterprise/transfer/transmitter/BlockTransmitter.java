package com.baidu.cloudenterprise.transfer.transmitter;

import java.util.ArrayList;
import java.util.List;

/**
 * A transmitter that moves a file in blocks, each block on a {@link TransmitBlockThread} of its
 * own that calls {@link #transmit(TransmitBlock)} with it.
 */
public abstract class BlockTransmitter extends OffsetTrackingTransmitter {

    public BlockTransmitter(int taskId, TransmitConfig config) {
        super(taskId, config);
    }

    /**
     * Starts one thread per block.
     */
    protected List<Thread> startBlocks(List<TransmitBlock> blocks) {
        List<Thread> threads = new ArrayList<Thread>(blocks.size());
        for (TransmitBlock block : blocks) {
            Thread thread = new TransmitBlockThread(this, block);
            thread.start();
            threads.add(thread);
        }
        return threads;
    }

    /**
     * Whether any of the threads still runs.
     */
    protected static boolean isAnyAlive(List<Thread> threads) {
        for (Thread thread : threads) {
            if (thread.isAlive()) {
                return true;
            }
        }
        return false;
    }
}
