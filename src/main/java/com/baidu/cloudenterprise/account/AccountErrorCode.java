/*
 * Declares an empty interface with no constants and no methods.
 */
package com.baidu.cloudenterprise.account;

public interface AccountErrorCode {
}
