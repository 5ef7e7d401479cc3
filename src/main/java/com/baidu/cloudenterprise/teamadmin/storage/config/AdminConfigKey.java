/*
 * Empty interface that declares no keys or other members.
 */
package com.baidu.cloudenterprise.teamadmin.storage.config;

public interface AdminConfigKey {
}
