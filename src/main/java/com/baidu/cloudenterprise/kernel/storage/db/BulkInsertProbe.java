package com.baidu.cloudenterprise.kernel.storage.db;

import android.content.ContentValues;

/**
 * Values for a bulk insert that only asks whether bulk insert works: a single empty row, which a
 * provider recognises with {@link DatabaseChecks#isEmpty(ContentValues)} and does not write.
 */
public final class BulkInsertProbe {

    private BulkInsertProbe() {
    }

    public static ContentValues[] buildProbeValues() {
        return new ContentValues[] {new ContentValues()};
    }
}
