/*
 * Buffers statistics records as CRLF-terminated, "@#"-separated text lines and counts them in
 * attemptCount. Each log call formats one line and passes it to upload. flush hands the sending to
 * a StatisticsFlushJob on the scheduler, and encodeContent drains the buffer.
 */
package com.baidu.cloudenterprise.statistics;

/**
 * An uploader that keeps whole records (speed, video stutter, monitor) and sends them as they are,
 * once uploadInterval records are queued.
 */
public class StatisticsFileUploader extends StatisticsUploader {

    private final String type;
    private final StringBuilder pending = new StringBuilder();

    public StatisticsFileUploader(String fileName, String configKey, String type) {
        super(fileName, configKey);
        this.type = type;
        appendMode = true;
    }

    @Override
    public void upload(String data) {
        synchronized (pending) {
            pending.append(data);
            ++attemptCount;
        }
        if (attemptCount >= uploadInterval && !uploading) {
            flush();
        }
    }

    @Override
    public void logEventWithParam(String key, String value) {
        // For example, key upload, value 3 and type speed give op=upload@#value=3@#type=speed
        // followed by CRLF.
        upload("op=" + key + "@#value=" + value + "@#type=" + type + "\r\n");
    }

    @Override
    public void logEventWithPriority(String key, int priority, String... argv) {
        StringBuilder record = new StringBuilder("op=").append(key).append("@#");
        // A null argv adds no other fields; arguments a and b add other0=a@#other1=b@#.
        for (int i = 0; argv != null && i < argv.length; i++) {
            record.append("other").append(i).append('=').append(argv[i]).append("@#");
        }
        upload(record.append("count=").append(priority).append("@#type=").append(type).append("\r\n").toString());
    }

    @Override
    protected byte[] encodeContent(String fileName) {
        synchronized (pending) {
            if (pending.length() == 0) {
                // Returns null when nothing is queued; the copy and the clear happen under the
                // same lock, so a record appended meanwhile is neither lost nor sent twice.
                return null;
            }
            // getBytes uses the platform default charset.
            byte[] data = pending.toString().getBytes();
            pending.setLength(0);
            return data;
        }
    }

    @Override
    public void flush() {
        // Without a scheduler, flush does nothing and the records stay buffered.
        if (scheduler != null) {
            scheduler.submit(new StatisticsFlushJob(this, type));
        }
    }
}
