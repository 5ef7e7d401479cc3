/*
 * Declares an empty interface with no constants or methods.
 */
package com.baidu.cloudenterprise.cloudfile.model;

public interface CloudFileBroadcastParams {
}
