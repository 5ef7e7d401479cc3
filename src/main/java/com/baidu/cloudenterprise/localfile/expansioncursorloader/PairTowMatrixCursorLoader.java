/*
 * Runs a subclass's loadInBackground off the main thread and hands the resulting pair of two
 * MatrixCursors to the loader's client, while this class owns both cursors' lifetime.
 * deliverResult caches the newest pair, which may be null, and closes each cursor of the replaced
 * pair that the new pair does not reuse. onCanceled closes results that finish after cancellation,
 * and onReset closes the cached pair, so subclasses only have to build the pair.
 */
package com.baidu.cloudenterprise.localfile.expansioncursorloader;

import android.content.Context;
import android.database.MatrixCursor;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Pair;

public abstract class PairTowMatrixCursorLoader extends AsyncTaskLoader<Pair<MatrixCursor, MatrixCursor>> {
    private static final String TAG = "PairTowMatrixCursorLoader";
    /**
     * Last delivered pair, or null before the first load and after reset; it is redelivered on
     * restart and closed when replaced.
     */
    private Pair<MatrixCursor, MatrixCursor> mCursorPair;

    public PairTowMatrixCursorLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(Pair<MatrixCursor, MatrixCursor> cursorPair) {
        // After reset nobody will consume a late result, so both of its cursors are closed and
        // nothing is cached.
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
        Pair<MatrixCursor, MatrixCursor> oldPair = mCursorPair;
        mCursorPair = cursorPair;

        // While stopped, the pair is only cached; onStartLoading delivers it later.
        if (isStarted()) {
            super.deliverResult(cursorPair);
        }

        // Passing the same pair object again, as onStartLoading does, leaves every cursor open.
        if (oldPair != null && oldPair != cursorPair) {
            MatrixCursor oldCursor = null;
            MatrixCursor oldMatrixCursor = null;
            if (oldPair != null) {
                oldCursor = oldPair.first;
                oldMatrixCursor = oldPair.second;
            }

            // A null new pair counts as sharing nothing, so both old cursors are closed; a cursor
            // carried over into the new pair stays open.
            if (oldCursor != null && (cursorPair == null || oldCursor != cursorPair.first) && !oldCursor.isClosed()) {
                oldCursor.close();
            }
            if (oldMatrixCursor != null && (cursorPair == null || oldMatrixCursor != cursorPair.second)
                    && !oldMatrixCursor.isClosed()) {
                oldMatrixCursor.close();
            }
        }
    }

    @Override
    protected void onStartLoading() {
        if (mCursorPair != null) {
            deliverResult(mCursorPair);
        }
        // Loads when there is no cache, for example on first start or after reset, or when content
        // changed while stopped.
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
    public void onCanceled(Pair<MatrixCursor, MatrixCursor> cursor) {
        // Cursors from a load that finished after cancelLoad are never cached or delivered, so
        // they are closed here.
        if (cursor != null) {
            MatrixCursor mCursor = cursor.first;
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

        if (mCursorPair != null) {
            MatrixCursor mCursor = mCursorPair.first;
            MatrixCursor matrixCursor = mCursorPair.second;

            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
            if (matrixCursor != null && !matrixCursor.isClosed()) {
                matrixCursor.close();
            }
            // Nulling the field after closing makes the next onStartLoading run a fresh load
            // instead of delivering closed cursors.
            mCursorPair = null;
        }
    }
}
