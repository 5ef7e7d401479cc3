/*
 * An empty interface that declares no methods, so implementing it adds no members.
 */
package com.baidu.cloudenterprise.localfile.baseui;

public interface  ISingleSelectionInterface {
}
