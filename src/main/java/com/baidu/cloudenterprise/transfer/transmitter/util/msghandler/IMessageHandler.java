/*
 * Declares an interface with no methods, so implementing it adds no behaviour.
 */
package com.baidu.cloudenterprise.transfer.transmitter.util.msghandler;

public interface IMessageHandler {
}
