/*
 * Concrete Response with no fields of its own, for replies that carry only errno and request_id.
 */
package com.baidu.cloudenterprise.kernel.net;

public class DefaultResponse extends Response {
}
