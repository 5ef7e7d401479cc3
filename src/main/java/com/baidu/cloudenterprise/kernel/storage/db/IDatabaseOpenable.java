/*
 * Declares an interface with no methods, usable as a marker type.
 */
package com.baidu.cloudenterprise.kernel.storage.db;

public interface IDatabaseOpenable {
}
