/*
 * Declares an empty interface in the database package, with no constants or methods.
 */
package com.baidu.cloudenterprise.account.storage.db;

public interface Tables {
}
