/*
 * Supplies a SQLite expression for the current time in milliseconds since the epoch, at
 * whole-second precision.
 */
package com.baidu.cloudenterprise.transfer.storage.db;

public class SqlTimeExpressions {

    /**
     * 距1970年至今的毫秒数.
     *
     * @return the sql
     */
    public String getTimestampMillisSql() {
        return "(STRFTIME('%s','now') * 1000)";
    }
}
