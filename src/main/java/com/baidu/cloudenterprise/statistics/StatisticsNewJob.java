/*
 * Background job that calls tryUpload on the StatisticsNew it was built with; the tag goes to
 * AbstractJob.
 */
package com.baidu.cloudenterprise.statistics;

import com.baidu.cloudenterprise.kernel.job.AbstractJob;

class StatisticsNewJob extends AbstractJob {
	final StatisticsNew statistics;

	StatisticsNewJob(StatisticsNew s, String tag) {
		super(tag);
		this.statistics = s;
	}

	@Override
	protected void executeJob() {
		statistics.tryUpload();
	}
}
