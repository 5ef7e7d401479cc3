/*
 * Lazily created singleton that keeps one StatisticsUploader per StatsType in a concurrent map.
 * The constructor registers the NEW, SPEED, VIDEO and MONITOR uploaders with their settings.
 * getStats looks an uploader up by type and returns null for MTJ, which is never registered, and
 * flushAll calls flush on every registered uploader.
 */
package com.baidu.cloudenterprise.statistics;

import java.util.concurrent.ConcurrentHashMap;

public class StatisticsEngine {

    private volatile static StatisticsEngine ms;
    private ConcurrentHashMap<StatsType, StatisticsUploader> statsMap = new ConcurrentHashMap<StatisticsEngine.StatsType, StatisticsUploader>();
    
    /**New统计*/
    private StatisticsUploader newStats = new StatisticsNew();
    
    /**速度统计信息*/
    private StatisticsUploader speedStats;

    /**视频卡顿统计信息*/
    private StatisticsUploader videoStats;

    /**监控上传统计信息*/
    private StatisticsUploader monitorStats;
    
    private StatisticsEngine() {
    	// Each file-based uploader gets its own cache file name, success key and name, so their
    	// pending data stay separate.
    	statsMap.put(StatsType.NEW,newStats);
    	
        speedStats = new StatisticsFileUploader("statisticsspeedupload.ini",
                "statisticsspeeduploadSuccess", "speed_stats");
        speedStats.setWifiOnly(true);
        
        speedStats = statsMap.put(StatsType.SPEED, speedStats);
        
        videoStats = new StatisticsFileUploader("video_statistics.ini",
                "StatsVideoSuccess", "video_stutter");
        videoStats.setWifiOnly(true);
        // Video uploads at interval 1 and monitor at interval 10, and both merge on upload. Speed
        // keeps its default interval.
        videoStats.setUploadInterval(1);
        videoStats.setMergeOnUpload(true);
        newStats.setMergeOnUpload(true);

        statsMap.put(StatsType.VIDEO, videoStats);
        
        monitorStats = new StatisticsFileUploader("statisticsmonitor.ini", "statisticsmonitorSuccess", "monitor_stats");
        monitorStats.setWifiOnly(true);
        monitorStats.setUploadInterval(10);
        monitorStats.setMergeOnUpload(true);
        
        monitorStats = statsMap.put(StatsType.MONITOR, monitorStats);
    }
    
    /**
     * Double-checked locking: ms is volatile, so a thread that sees it non-null also sees a fully
     * constructed engine, and the inner check stops two threads from both constructing one.
     */
    public static StatisticsEngine getInstance() {
        if (ms == null) {
            synchronized (StatisticsEngine.class) {
                if (ms == null) {
                    ms = new StatisticsEngine();
                }
            }
        }
        
        return ms;
    }
    
    public StatisticsUploader getStats(StatsType type) {
    	return statsMap.get(type);
    }
    
    /**
     * Iterates the concurrent map's key view, which tolerates changes to the map during the loop.
     */
    public void flushAll() {
        for (StatsType t : statsMap.keySet()) {
            statsMap.get(t).flush();
        }
    }
    
    public static enum StatsType {
    	NEW,
        MTJ,
        VIDEO,
        SPEED,
        MONITOR
    }
}
