/*
 * Queries on a background thread the first 10 entries of the directory at path "" for the
 * logged-in user, ordered by the saved sort rule, and parks the cursor in a static cache.
 * takeCachedCursor waits for that thread and then hands the cursor over, clearing the cache, so a
 * cursor is returned at most once. Call startLoading before takeCachedCursor; without a load,
 * takeCachedCursor returns whatever the static cache holds, often null. The cache is shared by all
 * instances and guarded by the class monitor.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.cloudfile.model.FileWrapper;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileContract;
import com.baidu.cloudenterprise.cloudfile.storage.db.FileUris;
import com.baidu.cloudenterprise.cloudfile.storage.prefs.SortRulePrefs;
import com.baidu.cloudenterprise.kernel.storage.db.cursor.ObjectCursor;

public class CloudFileCursorPreloader implements Runnable {

    /**
     * Static, so one instance can take a cursor that another loaded. Whoever takes it owns closing
     * it.
     */
    private static ObjectCursor<FileWrapper> cursorCache;
    private final Context context;
    /**
     * Null until startLoading runs. Each call replaces it, so takeCachedCursor waits only for the
     * latest load.
     */
    private Thread loading;

    public CloudFileCursorPreloader(Context context) {
        this.context = context;
    }

    public void startLoading() {
        loading = new Thread(this);
        loading.start();
    }

    /**
     * Waits for a load this preloader started, so its cursor is taken, not left open in the cache.
     */
    public ObjectCursor<FileWrapper> takeCachedCursor() {
        try {
            if (loading != null) {
                // join blocks the caller until run finishes. If interrupted, the interrupt flag is
                // restored and the method goes on without waiting, possibly returning null.
                loading.join();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (CloudFileCursorPreloader.class) {
            try {
                // A cursor that is already closed, or whose isClosed check throws, is discarded
                // instead of being handed out.
                if(cursorCache != null && cursorCache.isClosed()) {
                    cursorCache = null;
                }
            } catch (Exception e) {
                cursorCache = null;
            }
            ObjectCursor<FileWrapper> cache = cursorCache;
            // Clearing before returning means a second call gets null until another load
            // completes.
            cursorCache = null;
            return cache;
        }
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // When no user is logged in or context is null, nothing is cached and a later take yields
        // null.
        if (!AccountManager.getInstance().isLoggedIn() || context == null) {
            return;
        }

        // Prepare parameters of db query
        String path = "";
        Uri requestUri = FileUris.buildDirectoryFilesUri(path,
                AccountManager.getInstance().getUserName());
        String orderBy = new SortRulePrefs().getSortRule();
        String limit = "10";
        // The limit rides on the sort order string: a sort rule "x" becomes "x LIMIT 10", because
        // this query call has no separate limit argument.
        String sortOrder = orderBy + " LIMIT " + limit;

        try {
            Cursor cursor = context.getContentResolver().query(requestUri,
                    CloudFileContract.Query.PROJECTION_WITH_PARENT_SHARE_TYPE, null, null, sortOrder);
            // Block take cached cursor action
            synchronized (CloudFileCursorPreloader.class) {
                if (cursor != null) {
                    String countMessage = "count:" + cursor.getCount();
                    cursorCache = new ObjectCursor<FileWrapper>(cursor, FileWrapper.EMPTY);
                }
            }
        } catch (Exception e) {
            //Ignore
        }
    }
}
