/*
 * Declares an empty interface in the broadcast package, with no constants or methods.
 */
package com.baidu.cloudenterprise.account.broadcast;

public interface BroadcastParams {
}
