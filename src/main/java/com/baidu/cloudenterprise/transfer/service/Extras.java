package com.baidu.cloudenterprise.transfer.service;

import com.baidu.cloudenterprise.base.api.BaseExtras;

/**
 * 扩展属性接口。继承自 {@link BaseExtras}。
 */
public interface Extras extends BaseExtras {
}
