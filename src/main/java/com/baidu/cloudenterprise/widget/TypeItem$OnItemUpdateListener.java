package com.baidu.cloudenterprise.widget;

/**
 * Callback type that TypeAdapter implements and registers on each TypeItem.
 */
public interface TypeItem$OnItemUpdateListener {
}
