/*
 * Accumulates the transmitted offset across progress reports, passes the running total to the
 * config's status callback, and calls execute() again when the callback returns zero or less.
 */
package com.baidu.cloudenterprise.transfer.transmitter;

/**
 * 累计传输偏移量并回调进度
 */
public abstract class OffsetTrackingTransmitter extends AbstractTransmitter {

    public OffsetTrackingTransmitter(int transmitId, TransmitConfig config) {
        super(transmitId, config);
    }


    /**
     * 进度回调
     *
     * @param completedSize 该次任务已完成的大小
     * @param totalLength   该次任务的大小
     */
    @Override
    protected void onProgress(long completedSize, long totalLength) {
        // Each report adds its completed size, so reports of 100 and then 50 pass 150 to the
        // callback.
        endPosition += completedSize;
        // A negative totalLength leaves startPosition unchanged.
        if (totalLength >= 0) {
            startPosition = totalLength;
        }

        if (config != null && config.getStatusCallback() != null) {
            int action = config.getStatusCallback().onProgress(endPosition, totalLength);
            if (action <= 0) {
                String tag = OffsetTrackingTransmitter.class.getSimpleName();
                execute();
            }
        }
        String s = "calculate mOffsetSize:" + endPosition;
    }
}
