package com.baidu.cloudenterprise.cloudfile.storage.db;

/**
 * 索引
 * <p/>
 */
public interface Indexes {
}
