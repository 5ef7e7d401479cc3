package com.baidu.cloudenterprise.statistics;

import com.baidu.cloudenterprise.kernel.job.AbstractJob;

class StatisticsFlushJob extends AbstractJob {

	final DefaultStatistics owner;

	StatisticsFlushJob(DefaultStatistics owner, String tag) {
		super(tag);
		this.owner = owner;
	}

	@Override
	protected void executeJob() {
		owner.tryUpload();
	}
}
