package com.baidu.cloudenterprise.message.model;

/**
 * 消息广播所需要的参数
 * 
 */
public interface BroadcastParams {
    /* 目前没有广播参数 */
}
