/*
 * Declares an interface with no methods, which IContentProvider extends.
 */
package com.baidu.cloudenterprise.kernel.storage.db;

public interface IOpenable {
}
