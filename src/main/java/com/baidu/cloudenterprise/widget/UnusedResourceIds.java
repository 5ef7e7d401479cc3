/*
 * A final class with no members, so it declares nothing for other code to use.
 */
package com.baidu.cloudenterprise.widget;

public final class UnusedResourceIds {
}
