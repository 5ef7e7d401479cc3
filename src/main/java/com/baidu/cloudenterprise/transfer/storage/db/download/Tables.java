/*
 * Declares an empty interface with no constants or methods.
 */
package com.baidu.cloudenterprise.transfer.storage.db.download;

public interface Tables {

}
