/*
 * Assembles a SQL CASE expression as text through chained when, then and orElse calls, and end
 * returns that text and resets the builder.
 */
package com.baidu.cloudenterprise.kernel.storage.db;

import android.text.TextUtils;

public class CaseBuilder {
    private final StringBuilder buffer = new StringBuilder();

    public CaseBuilder when(final String cause) {
        // CASE is written only while the buffer is empty, so the first when opens the expression
        // and later calls add branches.
        if (buffer.length() == 0) {
            buffer.append("CASE");
        }
        buffer.append(" WHEN ").append(cause);
        return this;
    }

    public CaseBuilder then(final String val) {
        buffer.append(" THEN ").append(val);
        return this;
    }

    public CaseBuilder orElse(final String val) {
        buffer.append(" ELSE ").append(val);
        return this;
    }

    public String end(final String colName) {
        buffer.append(" END");
        if (!TextUtils.isEmpty(colName)) {
            buffer.append(" AS ").append(colName);
        }
        final String str = buffer.toString();
        // Clearing lets the same builder start a new expression; for example,
        // when("a>1").then("1").end("x") yields CASE WHEN a>1 THEN 1 END AS x.
        buffer.setLength(0);
        return str;
    }
}
