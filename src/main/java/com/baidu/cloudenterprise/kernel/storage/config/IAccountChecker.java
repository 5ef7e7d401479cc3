/*
 * Declares a single check that reports whether a user is logged in.
 */
package com.baidu.cloudenterprise.kernel.storage.config;

public interface IAccountChecker {
    boolean isLoggedIn();
}
