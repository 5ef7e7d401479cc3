/*
 * Checked throwable with no data, so callers can tell it apart only by its type.
 */
package com.baidu.cloudenterprise.transfer.transmitter.throwable;

public class RetryDownloadM3u8 extends Throwable {
}
