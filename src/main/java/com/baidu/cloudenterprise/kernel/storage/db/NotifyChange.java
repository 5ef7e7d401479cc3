/*
 * Holds the details of one change notification: the affected Uri, an int change type and the
 * ContentValues, all fixed at construction; toString prints all three in brackets.
 */
package com.baidu.cloudenterprise.kernel.storage.db;

import android.content.ContentValues;
import android.net.Uri;

final class NotifyChange {
    final Uri uri;
    final int type;
    final ContentValues values;

    NotifyChange(final Uri uri, final int type, final ContentValues values) {
        this.uri = uri;
        this.type = type;
        this.values = values;
    }

    @Override
    public String toString() {
        return "[uri="+ uri + ",type="+ type + ",values=" + values + "]";
    }
}
