package com.baidu.cloudenterprise.kernel.storage.db.cursor;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loader that queries a content uri in the background and delivers the rows as an
 * {@link ObjectCursor}. Like a CursorLoader it watches the cursor and loads again when the data
 * changes, and it closes the cursors it replaces.
 */
public class ObjectCursorLoader<T> extends AsyncTaskLoader<ObjectCursor<T>> {

    private final ForceLoadContentObserver observer;

    private final Uri uri;
    private final String[] projection;
    private final String selection;
    private final String[] selectionArgs;
    private final String sortOrder;
    private final ICursorCreator<T> cursorCreator;

    private ObjectCursor<T> cursor;

    public ObjectCursorLoader(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, ICursorCreator<T> cursorCreator) {
        super(context);
        observer = new ForceLoadContentObserver();
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
        this.cursorCreator = cursorCreator;
    }

    /**
     * A null cursor from the provider is delivered as null.
     */
    @Override
    public ObjectCursor<T> loadInBackground() {
        final Cursor c = getContext().getContentResolver().query(uri, projection, selection,
                selectionArgs, sortOrder);
        if (c == null) {
            return null;
        }
        try {
            // Fills the window here, off the main thread.
            c.getCount();
            c.registerContentObserver(observer);
        } catch (RuntimeException e) {
            c.close();
            throw e;
        }
        return new ObjectCursor<T>(c, cursorCreator);
    }

    @Override
    public void deliverResult(ObjectCursor<T> data) {
        if (isReset()) {
            if (data != null) {
                data.close();
            }
            return;
        }
        final ObjectCursor<T> old = cursor;
        cursor = data;

        if (isStarted()) {
            super.deliverResult(data);
        }

        if (old != null && old != data && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(ObjectCursor<T> data) {
        if (data != null && !data.isClosed()) {
            data.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();

        onStopLoading();

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }
}
