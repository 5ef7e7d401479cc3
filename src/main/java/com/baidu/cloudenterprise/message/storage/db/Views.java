package com.baidu.cloudenterprise.message.storage.db;

/**
 * @category 数据库视图定义
 * 
 */
public interface Views {
}
