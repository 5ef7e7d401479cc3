package com.baidu.cloudenterprise.teamadmin.storage.db;

import android.provider.BaseColumns;

/**
 * Adds nothing beyond the _ID and _COUNT of BaseColumns.
 */
public interface AdminContract$CommonShareMemberColumns extends BaseColumns {
}
