package com.baidu.cloudenterprise.preview.cloudunzip;

import com.baidu.cloudenterprise.base.api.BaseExtras;

/**
 * 在线解压参数
 * 
 */
public interface Extras extends BaseExtras {

}
