/*
 * Runs a subclass's loadInBackground off the main thread and hands the resulting pair of a Cursor
 * and a MatrixCursor to the loader's client, while this class owns both cursors' lifetime.
 * deliverResult caches the newest pair and closes the cursors of the pair it replaces. onCanceled
 * closes a result that arrives after cancellation, and onReset closes the cached pair, so
 * subclasses only have to build the pair.
 */
package com.baidu.cloudenterprise.localfile.expansioncursorloader;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Pair;

public abstract class PairMatrixCursorLoader extends AsyncTaskLoader<Pair<Cursor, MatrixCursor>> {
    private static final String TAG = "PairMatrixCursorLoader";
    /**
     * Last delivered pair. It is kept so a restart can redeliver it without querying again, and so
     * its cursors can be closed once they are replaced or the loader is reset.
     */
    private Pair<Cursor, MatrixCursor> mCursorPair;

    public PairMatrixCursorLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(Pair<Cursor, MatrixCursor> cursorPair) {
        // A reset loader has no client left, so a late result is closed here instead of being
        // cached.
        if (isReset()) {
            // An async query came in while the loader is reset
            if (cursorPair != null) {
                if (cursorPair.first != null) {
                    cursorPair.first.close();
                }
                if (cursorPair.second != null) {
                    cursorPair.second.close();
                }
            }
            return;
        }
        Pair<Cursor, MatrixCursor> oldPair = mCursorPair;
        mCursorPair = cursorPair;

        // The pair reaches the client only while the loader is started; when stopped it is still
        // cached for the next onStartLoading.
        if (isStarted()) {
            super.deliverResult(cursorPair);
        }

        // Redelivering the cached pair itself skips this block. Otherwise each old cursor is
        // closed only when the new pair does not hold that same object.
        if (oldPair != null && oldPair != cursorPair) {
            Cursor oldCursor = null;
            MatrixCursor oldMatrixCursor = null;
            if (oldPair != null) {
                oldCursor = oldPair.first;
                oldMatrixCursor = oldPair.second;
            }

            if (oldCursor != null && oldCursor != cursorPair.first && !oldCursor.isClosed()) {
                oldCursor.close();
            }
            if (oldMatrixCursor != null && oldMatrixCursor != cursorPair.second && !oldMatrixCursor.isClosed()) {
                oldMatrixCursor.close();
            }
        }
    }

    @Override
    protected void onStartLoading() {
        if (mCursorPair != null) {
            deliverResult(mCursorPair);
        }
        // A new load runs when nothing is cached or a content change was flagged while stopped;
        // otherwise the redelivered cache is the whole result.
        if (takeContentChanged() || mCursorPair == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    public void onCanceled(Pair<Cursor, MatrixCursor> cursor) {
        // The framework hands a result that finished after cancelLoad to this method rather than
        // to deliverResult, so its cursors are closed here.
        if (cursor != null) {
            Cursor mCursor = cursor.first;
            MatrixCursor matrixCursor = cursor.second;

            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
            if (matrixCursor != null && !matrixCursor.isClosed()) {
                matrixCursor.close();
            }
        }
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // Clearing the cache after closing means the next start finds nothing cached and loads
        // afresh.
        if (mCursorPair != null) {
            Cursor mCursor = mCursorPair.first;
            MatrixCursor matrixCursor = mCursorPair.second;

            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
            if (matrixCursor != null && !matrixCursor.isClosed()) {
                matrixCursor.close();
            }
            mCursorPair = null;
        }
    }
}
