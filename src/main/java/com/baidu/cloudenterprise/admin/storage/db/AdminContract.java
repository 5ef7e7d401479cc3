/*
 * Defines the admin provider's authority (AppConfig.AUTHORITY_PREFIX plus .admin), its base
 * content URI, and how a request's account bduss is read from a URI.
 */
package com.baidu.cloudenterprise.admin.storage.db;

import android.net.Uri;

import com.baidu.cloudenterprise.base.storge.db.BaseContract;
import com.baidu.cloudenterprise.kernel.AppConfig;

public class AdminContract implements BaseContract {

	public static final String AUTHORITY = AppConfig.AUTHORITY_PREFIX + ".admin";

	static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY).buildUpon().build();

	/**
	 * Returns null when the URI has no bduss query parameter, which AdminContentProvider then
	 * treats as a non-current account.
	 */
	public static String getBduss(Uri uri) {
		return uri.getQueryParameter("bduss");
	}
}
