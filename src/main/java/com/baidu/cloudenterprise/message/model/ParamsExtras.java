package com.baidu.cloudenterprise.message.model;

/**
 * 消息已读所需要的参数
 * 
 */
public interface ParamsExtras {
    /* 目前没有参数扩展 */
}
