package com.baidu.cloudenterprise.admin.storage.db;

import android.provider.BaseColumns;

/**
 * 被邀请的人列表
 */
public interface AdminContract$InviteesColumns extends BaseColumns {
}
