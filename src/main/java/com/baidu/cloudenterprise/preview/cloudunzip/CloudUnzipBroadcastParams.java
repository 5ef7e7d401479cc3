package com.baidu.cloudenterprise.preview.cloudunzip;

/**
 * 在线解压广播参数
 * 
 */

public interface CloudUnzipBroadcastParams {

}
