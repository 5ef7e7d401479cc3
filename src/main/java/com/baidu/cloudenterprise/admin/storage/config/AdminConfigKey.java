/*
 * Declares no constants or methods, so implementing it adds nothing.
 */
package com.baidu.cloudenterprise.admin.storage.config;

public interface AdminConfigKey {
}
