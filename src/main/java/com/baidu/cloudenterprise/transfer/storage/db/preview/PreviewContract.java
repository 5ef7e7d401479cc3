/*
 * Defines the preview provider's authority and base content URI, and reads the bduss query
 * parameter that every provider call checks against the signed-in account. TaskFiles holds the
 * finished-files URI and the column projection for preview_task_files.
 */
package com.baidu.cloudenterprise.transfer.storage.db.preview;

import android.net.Uri;
import android.provider.BaseColumns;

import com.baidu.cloudenterprise.base.storge.db.BaseContract;

public class PreviewContract implements BaseContract {
	
	public static final String AUTHORITY = BaseContract.DB_CONSTANT + ".preview";
	
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/transfer");
	
	/**
	 * get bduss from Uri
	 * @return bduss
	 */
	public static String getBduss(Uri uri) {
		// Returns null when the URI has no bduss parameter, which the provider treats as a
		// non-matching account.
		return uri.getQueryParameter("bduss");
	}

	public interface TaskFilesColumns {
	}

	public static class TaskFiles implements BaseColumns, TaskFilesColumns {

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
			// Produces .../transfer/previewtasks/finished/files?bduss=..., which the provider maps
			// to preview_task_files.
			return FINISHED_FILES_URI.buildUpon().appendQueryParameter("bduss", bduss).build();
		}

		public interface Query {
			public static final java.lang.String[] PROJECTION = new java.lang.String[]{"_id", "server_path", "local_path", "file_true_md5", "local_last_modify_time", "owner_uk"};
		}
	}

}
