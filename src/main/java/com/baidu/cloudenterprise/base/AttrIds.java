/*
 * An empty final class with no constants or methods.
 */
package com.baidu.cloudenterprise.base;

public final class AttrIds {
}
