/*
 * Builds a CREATE VIEW IF NOT EXISTS statement by chaining selectColumns, from and where, then
 * runs it with execute; drop removes the view by name. Every call appends to one shared buffer, so
 * the calls must follow SQL clause order.
 */
package com.baidu.cloudenterprise.kernel.storage.db;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class ViewBuilder {
    private final String viewName;
    private final StringBuilder buffer;

    public ViewBuilder(final String viewName) {
        this.viewName = viewName;
        buffer = new StringBuilder();
    }

    public ViewBuilder selectColumns(final String... colNames) {
        // The CREATE prefix is added only when the buffer is empty, so a later selectColumns
        // appends another AS SELECT clause.
        if (buffer.length() == 0) {
            buffer.append("CREATE VIEW IF NOT EXISTS ").append(viewName);
        }
        buffer.append(" AS SELECT ").append(TextUtils.join(",", colNames));
        return this;
    }

    public ViewBuilder from(final TableSource source) {
        buffer.append(" FROM ").append(source.consume());
        return this;
    }

    public ViewBuilder where(final String cond) {
        // A null or empty condition adds nothing, so callers can pass an optional filter.
        if (!TextUtils.isEmpty(cond)) {
            buffer.append(" WHERE ").append(cond);
        }
        return this;
    }

    public ViewBuilder execute(final SQLiteDatabase db) {
        final String str =  buffer.toString();
        // The buffer is reset before running, so it is already clear if execSQL throws; for
        // example, view v selecting a,b from t runs CREATE VIEW IF NOT EXISTS v AS SELECT a,b FROM
        // t.
        buffer.setLength(0);
        db.execSQL(str);
        return this;
    }

    public ViewBuilder drop(final SQLiteDatabase db) {
        // There is no IF EXISTS here, so dropping a view that does not exist makes execSQL throw.
        db.execSQL("DROP VIEW " + viewName);
        return this;
    }
}
