/*
 * Empty interface that declares no keys or methods.
 */
package com.baidu.cloudenterprise.kernel.net;

public interface PersonalConfigKeys {
}
