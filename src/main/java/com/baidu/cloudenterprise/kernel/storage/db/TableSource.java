/*
 * Names a table or other FROM source for view SQL; ViewBuilder.from reads it through consume,
 * which returns any buffered text once and otherwise the plain name.
 */
package com.baidu.cloudenterprise.kernel.storage.db;

import java.util.ArrayList;

public class TableSource {
    private final String name;
    private final StringBuilder buffer;
    private final ArrayList<String> parts;

    public TableSource(final String name) {
        this.name = name;
        buffer = new StringBuilder();
        parts = new ArrayList<>();
    }

    public String consume() {
        String s;
        // With an empty buffer the name is returned; buffered text is cleared after being
        // returned, so the next call falls back to the name.
        if (buffer.length() == 0) {
            s = toString();
        } else {
            s = buffer.toString();
            buffer.setLength(0);
        }
        return s;
    }

    @Override
    public String toString() {
        return name;
    }
}
