/*
 * Concrete StatsMonitor with no overrides, so it reports exactly like its base class.
 */
package com.baidu.cloudenterprise.statistics.monitor;

public class DefaultStatsMonitor extends StatsMonitor {
}
