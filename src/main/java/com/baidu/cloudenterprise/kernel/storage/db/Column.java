/*
 * Declares a nested Type interface with no members inside an empty class.
 */
package com.baidu.cloudenterprise.kernel.storage.db;

public class Column {

    public interface Type {

    }
}
