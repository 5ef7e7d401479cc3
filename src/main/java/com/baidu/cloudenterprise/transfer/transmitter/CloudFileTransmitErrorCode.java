package com.baidu.cloudenterprise.transfer.transmitter;

/**
 * 传输错误码
 */
public interface CloudFileTransmitErrorCode {

}
