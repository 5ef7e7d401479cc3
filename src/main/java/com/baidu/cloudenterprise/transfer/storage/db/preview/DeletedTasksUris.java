/*
 * Builds the previewtasks/deleted URI with a bduss parameter; the provider serves it from
 * deleted_preview_tasks, which the delete trigger fills.
 */
package com.baidu.cloudenterprise.transfer.storage.db.preview;

import android.net.Uri;

public class DeletedTasksUris {

	public static final Uri DELETED_URI = PreviewUris.PREVIEW_TASKS_URI.buildUpon()
			.appendPath("deleted").build();
	


	public static Uri buildUri(String bduss) {
		return DELETED_URI.buildUpon().appendQueryParameter("bduss", bduss).build();
	}
}
