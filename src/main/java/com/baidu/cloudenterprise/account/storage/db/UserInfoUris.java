/*
 * Builds the user_info URIs for the list, a single uid and the current user, and reads a uid back
 * out of a per-user URI.
 */
package com.baidu.cloudenterprise.account.storage.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 文件名: UserInfoUris
 */
public class UserInfoUris implements BaseColumns {

	public static Uri getUserInfoListUri() {
		return AccountContract.CONTENT_URI.buildUpon().appendPath("user_info").build();
	}

	public static Uri getUserInfoUriForUid(String uid) {
		return AccountContract.CONTENT_URI.buildUpon().appendPath("user_info").appendPath(uid).build();
	}
	
	static String getUidFromUri(Uri uri) {
		// Segment 1 holds the uid in user_info/<uid>; the provider only calls this for code 101,
		// where that segment is present.
		return uri.getPathSegments().get(1);
	}

	public static Uri getCurrentUserInfoUri() {
		// The literal user_info_current segment is mapped by the provider to the
		// is_current_login=1 filter, not to a uid.
		return AccountContract.CONTENT_URI.buildUpon().appendPath("user_info").appendPath("user_info_current").build();
	}
}
