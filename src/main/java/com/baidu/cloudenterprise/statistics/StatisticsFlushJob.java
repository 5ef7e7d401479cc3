/*
 * Background job that calls tryUpload on the StatisticsFileUploader it was built with; the tag
 * goes to AbstractJob.
 */
package com.baidu.cloudenterprise.statistics;

import com.baidu.cloudenterprise.kernel.job.AbstractJob;

class StatisticsFlushJob extends AbstractJob {

	final StatisticsFileUploader owner;

	StatisticsFlushJob(StatisticsFileUploader owner, String tag) {
		super(tag);
		this.owner = owner;
	}

	@Override
	protected void executeJob() {
		owner.tryUpload();
	}
}
