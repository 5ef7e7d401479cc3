/*
 * Builds the transfer/databases URI with a bduss parameter; the provider reads it as preview_tasks
 * rows in state 100, 104 or 105.
 */
package com.baidu.cloudenterprise.transfer.storage.db.preview;

import android.net.Uri;

public class DatabasesUris {
	
	private static final Uri DATABASES_URI = PreviewContract.CONTENT_URI.buildUpon()
			.appendPath("databases").build();

	public static Uri buildUri(String bduss) {
		return DATABASES_URI.buildUpon().appendQueryParameter("bduss", bduss).build();
	}
}
