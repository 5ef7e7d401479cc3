/*
 * Empty interface with no members.
 */
package com.baidu.cloudenterprise.statistics;

public interface StatisticsKeys {
}
