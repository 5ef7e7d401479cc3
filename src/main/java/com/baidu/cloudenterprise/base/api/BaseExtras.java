/*
 * Marker interface with no members, so it declares nothing to implement.
 */
package com.baidu.cloudenterprise.base.api;

public interface BaseExtras {

}
