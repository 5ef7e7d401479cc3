package com.baidu.cloudenterprise.message.storage.db;

/**
 * @category 所有的表结构定义
 */
public interface Tables {
}
