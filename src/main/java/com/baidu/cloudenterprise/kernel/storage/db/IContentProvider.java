/*
 * Declares an interface with no methods of its own that extends IOpenable.
 */
package com.baidu.cloudenterprise.kernel.storage.db;

public interface IContentProvider extends IOpenable{

}
