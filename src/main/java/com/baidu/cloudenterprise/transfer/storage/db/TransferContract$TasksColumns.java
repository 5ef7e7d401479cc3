package com.baidu.cloudenterprise.transfer.storage.db;

/**
 * 传输模块任务表--列.
 */
public interface TransferContract$TasksColumns {
}
