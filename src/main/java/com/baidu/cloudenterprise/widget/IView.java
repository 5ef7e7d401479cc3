/*
 * Declares an empty interface with no methods or constants to implement.
 */
package com.baidu.cloudenterprise.widget;

public interface IView {
}
