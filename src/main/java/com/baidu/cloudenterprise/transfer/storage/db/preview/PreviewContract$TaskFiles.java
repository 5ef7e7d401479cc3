package com.baidu.cloudenterprise.transfer.storage.db.preview;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Builds the finished/files URI, which the provider maps to the preview_task_files table.
 */
public class PreviewContract$TaskFiles implements BaseColumns, PreviewContract$TaskFilesColumns {

	/**
	 * Uri to query information about finished files
	 */
	private static final Uri FINISHED_FILES_URI = PreviewUris.PREVIEW_TASKS_URI.buildUpon()
			.appendPath("finished")
			.appendPath("files")
			.build();

	/**
	 * create uri of finished files
	 * @param bduss
	 * @return Uri
	 */
	public static Uri buildUri(String bduss) {
		return FINISHED_FILES_URI.buildUpon().appendQueryParameter("bduss", Uri.encode(bduss)).build();
	}
}
