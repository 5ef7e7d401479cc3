package com.baidu.cloudenterprise.preview.cloudunzip;

/**
 * 在线解析 常量
 * 
 */

public interface CloudUnzipConstant {

}
