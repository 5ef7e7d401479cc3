/*
 * Counts events in memory under composite keys and turns the counts into bytes when an upload job
 * asks for them. logEventWithPriority builds a key such as "op=open@#other0=a@#other1=b@#count"
 * for event "open" with params a and b, and adds the priority to that key's count. Once
 * attemptCount reaches uploadInterval and no upload is running, flush submits a StatisticsNewJob
 * to the scheduler. encodeContent, under the same lock, adds the counts stored in the given file
 * into memory, serializes the result as key=value lines and clears the map.
 */
package com.baidu.cloudenterprise.statistics;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
* New统计信息
*/
public class StatisticsNew extends StatisticsUploader {

    private ConcurrentHashMap<String, Integer> countMap = new ConcurrentHashMap<String, Integer>();
    /**
     * Guards each read-then-write on countMap together with attemptCount, since ConcurrentHashMap
     * alone does not make the containsKey/get/put sequence atomic.
     */
    private Object lock2 = new Object();

    protected StatisticsNew() {
        super("statistics.ini", "StatsticsNewSuecss");
    }

    @Override
    public void logEventWithParam(String event, String name) {
        // A single-parameter event counts with weight 1, so its key ends in
        // "other0=<name>@#count".
        logEventWithPriority(event, 1, name);
    }

    @Override
    public void logEventWithPriority(String event, int priority, String... paramNames) {
        if (!TextUtils.isEmpty(event)) {
            final StringBuilder key = new StringBuilder();
            key.append(new StringBuilder().append("op=").append(event+"@#").toString());

            if (paramNames != null && paramNames.length > 0) {
                for (int i = 0; i < paramNames.length; i++) {
                    key.append("other" + i+"=");
                    key.append(paramNames[i]).append("@#");
                }                
            }

            addCount(key.append("count").toString(), priority);

        }
    }

    private void addCount(String key, int value) {

        int sum = value;
        // Example: if the key already holds 3 and value is 1, the stored sum becomes 4.
        // attemptCount rises once per call, whatever the key.
        synchronized (lock2) {
            ++ attemptCount;
            if (countMap.containsKey(key)) {
                sum = countMap.get(key) + value;
                countMap.put(key, sum);
            } else {
                countMap.put(key, value);
            }

            key = "[writeCount=" + attemptCount + "][Key:" + key + "][addValue:" + value
                    + "][AllValue:" + sum + "]";
        }

        // This check runs outside the lock, so two callers can both see the threshold reached and
        // both call flush.
        if (attemptCount >= uploadInterval && !uploading) {
            flush();
        }
    }

    @Override
    protected byte[] encodeContent(String fileName) {
        ConcurrentHashMap<String, Integer> cacheMap = null;
        byte[] data = null;
        // Holding lock2 for the whole read, merge, serialize and clear means counts added
        // meanwhile wait, then land in the emptied map for the next upload. Returns null when
        // nothing is left to send.
        synchronized (lock2) {
            cacheMap = writeCacheFile(fileName);
            if (cacheMap != null && cacheMap.size() > 0) {
                mergeFrom(cacheMap);
            }

            if (countMap != null && countMap.size() != 0) {
                data = serialize(countMap);
                countMap.clear();
            }
        }

        return data;
    }

    /**
     * 合并内存map中相同key的value
     */
    private void mergeFrom(ConcurrentHashMap<String, Integer> cacheMap) {
        Iterator<Map.Entry<String, Integer>> iterator = cacheMap.entrySet().iterator();
        while (iterator != null && iterator.hasNext()) {
            Map.Entry<String, Integer> entry = iterator.next();
            // Adds the file's counts onto the in-memory ones; for example a file value of 2 and a
            // memory value of 3 for the same key give 5.
            if (countMap.containsKey(entry.getKey())) {
                countMap.put(entry.getKey(), entry.getValue() + countMap.get(entry.getKey()));
            } else {
                countMap.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * 将map中的值转化为byte数组
     */
    private byte[] serialize(ConcurrentHashMap<String, Integer> map) {
        byte[] data = null;
        if (map != null && map.size() != 0) {
            StringBuffer sBuffer = new StringBuffer();
            Iterator<Map.Entry<String, Integer>> iterator = map.entrySet().iterator();
            while (iterator != null && iterator.hasNext()) {
                Map.Entry<String, Integer> entry = iterator.next();
                sBuffer.append(entry.getKey());
                sBuffer.append("=");
                sBuffer.append(entry.getValue());
                sBuffer.append("\r\n");
            }
            // Each entry becomes "key=value\r\n", encoded with the platform default charset.
            data = sBuffer.toString().getBytes();
        }

        return data;

    }

    /**
     * 写入文件之前，把文件中的信息读取到内存中
     */
    private ConcurrentHashMap writeCacheFile(String fileName) {
        BufferedReader bufferedReader = null;
        File file = new File(fileName);
        ConcurrentHashMap map = null;
        // Returns null when the file does not exist. Otherwise the map is filled from the file's
        // lines.
        if (file != null && file.exists()) {
            String lineTxt;
            map = new ConcurrentHashMap<String, Integer>();
            String key;
            String value;
            try {
                bufferedReader = new BufferedReader(new FileReader(file));
                lineTxt = bufferedReader.readLine();
                while (lineTxt != null) {
                    // Splitting at the last '=' is required because keys themselves contain "op="
                    // and "otherN=". For example "op=open@#count=5" yields key "op=open@#count"
                    // and value 5.
                    key = lineTxt.substring(0, lineTxt.lastIndexOf("="));
                    value = lineTxt.substring(lineTxt.lastIndexOf("=") + 1, lineTxt.length());
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        map.put(key, Integer.parseInt(value));
                    }
                    lineTxt = bufferedReader.readLine();

                }
            } catch (IOException e) {
            } catch (Exception e) {
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e1) {
                    }
                }
            }
        }
        return map;
    }

    @Override
    public void upload(String data) {
        logEvent(data);
    }

    @Override
    public void flush() {
        // Nothing is submitted while no scheduler is set, so the counts stay in memory until a
        // later flush.
        if (scheduler != null) {
            scheduler.submit(new StatisticsNewJob(this, "StatsticsNew"));
        }
    }

    public interface OnUpdateLog {
    }

}
