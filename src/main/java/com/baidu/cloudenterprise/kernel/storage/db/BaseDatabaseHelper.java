package com.baidu.cloudenterprise.kernel.storage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

/**
 * SQLiteOpenHelper of the app's databases. Subclasses create the schema in onCreate and name their
 * upgrade steps through {@link #getUpgradable()}; onUpgrade runs the step of every version after
 * the old one, up to and including the new one.
 */
public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {

    public BaseDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        super(context, name, factory, version);
    }

    /**
     * Returns the upgrade steps of this database, or null when it has none.
     */
    protected abstract IUpgradable getUpgradable();

    /**
     * A null upgrader, or a null step for a version, means that version changes nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        final IUpgradable upgradable = getUpgradable();
        if (upgradable == null) {
            return;
        }
        for (int v = oldVersion + 1; v <= newVersion; v++) {
            final IVersion version = upgradable.getVersion(v);
            if (version != null) {
                version.upgrade(db);
            }
        }
    }

    /**
     * beginTransactionNonExclusive exists from API 11 on.
     */
    public boolean supportsNonExclusiveTransaction(SQLiteDatabase db) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
