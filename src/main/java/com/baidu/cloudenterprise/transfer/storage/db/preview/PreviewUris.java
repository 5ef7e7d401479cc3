/*
 * Builds the preview task URIs under the transfer/previewtasks path and adds the bduss parameter
 * that the provider checks. PROCESSING_URI, FAILED_URI and SCHEDULER_URI carry no bduss, so they
 * serve as change-notification targets; the provider returns null for data calls made on them.
 */
package com.baidu.cloudenterprise.transfer.storage.db.preview;

import android.net.Uri;

import com.baidu.cloudenterprise.transfer.storage.db.TransferTaskColumns;

public class PreviewUris extends TransferTaskColumns {
	
	public static final Uri PREVIEW_TASKS_URI = PreviewContract.CONTENT_URI.buildUpon()
			.appendPath("previewtasks").build();
	public static final Uri PROCESSING_URI = PREVIEW_TASKS_URI.buildUpon()
			.appendPath("processing").build();
	public static final Uri FINISHED_URI = PREVIEW_TASKS_URI.buildUpon()
			.appendPath("finished").build();
	public static final Uri FAILED_URI = PREVIEW_TASKS_URI.buildUpon()
			.appendPath("failed").build();
	public static final Uri SCHEDULER_URI = PREVIEW_TASKS_URI.buildUpon()
			.appendPath("scheduler").build();

	public static Uri buildPreviewTasksUri(String bduss) {
		// Without this parameter, every provider call on the URI returns null or -1.
		return PREVIEW_TASKS_URI.buildUpon().appendQueryParameter("bduss", bduss).build();
	}

	public static Uri buildSchedulerUri(String bduss) {
		return SCHEDULER_URI.buildUpon().appendQueryParameter("bduss", bduss).build();
	}
}
