/*
 * Builds the pid_info URI and names the single pid column, which AccountProvider fills with its
 * own process id and AccountDao.getPid reads.
 */
package com.baidu.cloudenterprise.account.storage.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 文件名: PidInfoUris
 */
public class PidInfoUris implements BaseColumns {

	public static String pidColumn = "pid";

	public static Uri getPidInfoUri() {
		return AccountContract.CONTENT_URI.buildUpon().appendPath("pid_info").build();
	}
	
}
