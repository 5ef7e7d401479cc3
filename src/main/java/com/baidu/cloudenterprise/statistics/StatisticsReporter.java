/*
 * Single entry point for recording statistics events, each passed on to the engine's NEW-type
 * statistics object. The instance is created lazily with double-checked locking on a private lock
 * object.
 */
package com.baidu.cloudenterprise.statistics;

public class StatisticsReporter {

	private static StatisticsReporter instance = null;
	private static final Object instanceLock = new Object();

	public static StatisticsReporter getInstance() {
		if (instance == null) {
			synchronized (instanceLock) {
				if (instance == null) {
					instance = new StatisticsReporter();
				}
			}
		}
		return instance;
	}

	private StatisticsReporter() {
	}

	/**
	 * Variable arguments are passed on as an array; with no arguments the array is empty, not
	 * null.
	 */
	public void record(String key, String... args) {
		StatisticsEngine.getInstance().getStats(StatisticsEngine.StatsType.NEW)
				.logEventWithArgs(key, args);
	}

	public void recordWithIgnoreFlag(String key, boolean ignore, String... values){
		String newKey = key;
		// With ignore set, the key "open" becomes "open@#type=ignore"; the values are passed
		// through unchanged.
		if (ignore){
			StringBuilder sb = new StringBuilder();
			sb.append(key);
			sb.append("@#type=ignore");
			newKey = sb.toString();
		}

		record(newKey, values);
	}

	public void recordWithPriority(int priority, String key, String... args){
		StatisticsEngine.getInstance().getStats(StatisticsEngine.StatsType.NEW).logEventWithPriority(key,priority,args);
	}
}
