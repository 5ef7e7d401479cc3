package com.baidu.cloudenterprise.transfer.base;

/**
 * 文件信息生成接口
 */
public interface IFileInfoGenerator {
}
