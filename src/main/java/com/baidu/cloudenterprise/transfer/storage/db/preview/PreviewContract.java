package com.baidu.cloudenterprise.transfer.storage.db.preview;

import android.net.Uri;

import com.baidu.cloudenterprise.base.storge.db.BaseContract;

public class PreviewContract implements BaseContract {
	
	/**
	 * Authority registered in the provider's UriMatcher. CONTENT_URI adds the transfer segment.
	 */
	public static final String AUTHORITY = BaseContract.DB_CONSTANT + ".preview";
	
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/transfer");
	
	/**
	 * get bduss from Uri
	 * @return bduss
	 */
	public static String getBduss(Uri uri) {
		// Null when the parameter is absent, which the provider treats as another account.
		return uri.getQueryParameter("bduss");
	}

}
