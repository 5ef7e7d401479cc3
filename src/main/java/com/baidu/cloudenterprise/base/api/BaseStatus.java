package com.baidu.cloudenterprise.base.api;

/**
 *
 * 代表请求处理的状态
 */
public interface BaseStatus {

}
