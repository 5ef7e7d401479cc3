/*
 * Builds enterprise_info list and per-company URIs under the account authority, and reads the cid
 * back out of a per-company URI for the provider.
 */
package com.baidu.cloudenterprise.account.storage.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class EnterpriseInfoUris implements BaseColumns {

	public static Uri getEnterpriseInfoListUri() {
		return AccountContract.CONTENT_URI.buildUpon().appendPath("enterprise_info").build();
	}

	public static Uri getEnterpriseInfoUriForCid(String cid) {
		return AccountContract.CONTENT_URI.buildUpon().appendPath("enterprise_info").appendPath(cid).build();
	}
	
	static String getCidFromUri(Uri uri) {
		// Segment 1 is the cid in enterprise_info/<cid>; a URI without that segment throws
		// IndexOutOfBoundsException.
		return uri.getPathSegments().get(1);
	}
	
}
