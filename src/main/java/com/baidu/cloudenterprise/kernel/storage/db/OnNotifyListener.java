/*
 * Receives content changes at a Uri: inserts and updates carry their ContentValues, while onChange
 * carries only the Uri.
 */
package com.baidu.cloudenterprise.kernel.storage.db;

import android.content.ContentValues;
import android.net.Uri;

public interface OnNotifyListener {

    void onInsert(final Uri uri, final ContentValues values);

    void onUpdate(final Uri uri, final ContentValues values);

    void onChange(final Uri uri);
}
