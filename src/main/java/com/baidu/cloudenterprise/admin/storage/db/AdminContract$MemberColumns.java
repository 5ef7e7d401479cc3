/*
 * Adds nothing to BaseColumns, so it offers only the standard _id and _count names.
 */
package com.baidu.cloudenterprise.admin.storage.db;

import android.provider.BaseColumns;

public interface AdminContract$MemberColumns extends BaseColumns {
}
