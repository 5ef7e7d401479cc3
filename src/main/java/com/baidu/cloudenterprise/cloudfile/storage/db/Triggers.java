package com.baidu.cloudenterprise.cloudfile.storage.db;

/**
 * 触发器
 * <p/>
 */
public interface Triggers {
}
