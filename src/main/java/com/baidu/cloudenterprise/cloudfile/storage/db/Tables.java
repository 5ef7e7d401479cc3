package com.baidu.cloudenterprise.cloudfile.storage.db;

/**
 * 表
 * <p/>
 */
public interface Tables {
}
