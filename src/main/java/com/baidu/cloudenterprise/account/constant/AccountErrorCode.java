/*
 * Declares an empty interface in the constant package, with no constants or methods.
 */
package com.baidu.cloudenterprise.account.constant;

public interface AccountErrorCode {
}
