/*
 * Declares no members, so it holds no table names; AdminContentProvider writes its table names
 * inline.
 */
package com.baidu.cloudenterprise.admin.storage.db;

public interface Tables {
}
