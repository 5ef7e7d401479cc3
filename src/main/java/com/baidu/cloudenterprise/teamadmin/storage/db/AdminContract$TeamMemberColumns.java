package com.baidu.cloudenterprise.teamadmin.storage.db;

/**
 * Adds nothing to the common share member columns it extends.
 */
public interface AdminContract$TeamMemberColumns extends AdminContract$CommonShareMemberColumns {
}
