/*
 * Queries the media store for each image's id, bucket id, album name and file path, newest
 * modified first, and folds them into one row per album in a MatrixCursor. mCursor holds the last
 * delivered cursor. deliverResult swaps it and closes the one it replaces, and onStartLoading
 * redelivers it and reloads when the content has changed. Cancel and reset close cursors that
 * nobody will receive.
 */
package com.baidu.cloudenterprise.localfile.basecursorloader;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.baidu.cloudenterprise.localfile.BucketColumns;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the photo albums: the media store's images grouped by bucket into {@link BucketColumns}
 * rows (bucket id, album name, image count and up to four cover images, the newest first). The
 * album with the newest image comes first. Delivers null when the media store gives no cursor.
 */
public class BucketCursorLoader extends AsyncTaskLoader<MatrixCursor> {

    private static final String TAG = "BucketCursorLoader";
    private static final int COVER_COUNT = 4;

    private MatrixCursor mCursor;

    public BucketCursorLoader(Context context) {
        super(context);
    }

    /** One album while the images are read. */
    private static final class Bucket {
        final String id;
        final String name;
        int count;
        final List<String[]> covers = new ArrayList<String[]>(COVER_COUNT);

        Bucket(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    @Override
    public MatrixCursor loadInBackground() {
        String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA };
        // The newest-first order matters: the first images read become each album's covers. It
        // also decides the album order, because the LinkedHashMap keeps albums in the order they
        // were first seen.
        Cursor images = getContext().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (images == null) {
            return null;
        }
        Map<String, Bucket> buckets = new LinkedHashMap<String, Bucket>();
        try {
            while (images.moveToNext()) {
                // The getString indexes follow the projection: 0 is the id, 1 the bucket id, 2 the
                // album name and 3 the path. An image without a path or bucket is skipped and not
                // counted.
                String path = images.getString(3);
                String bucketId = images.getString(1);
                if (TextUtils.isEmpty(path) || bucketId == null) {
                    continue;
                }
                Bucket bucket = buckets.get(bucketId);
                if (bucket == null) {
                    bucket = new Bucket(bucketId, images.getString(2));
                    buckets.put(bucketId, bucket);
                }
                bucket.count++;
                // count keeps growing past four, but only the first four images, which are the
                // newest, are kept as covers.
                if (bucket.covers.size() < COVER_COUNT) {
                    bucket.covers.add(new String[] { images.getString(0), path });
                }
            }
        } finally {
            images.close();
        }

        MatrixCursor cursor = new MatrixCursor(BucketColumns.bucketColumns);
        int id = 0;
        for (Bucket bucket : buckets.values()) {
            Object[] row = new Object[BucketColumns.bucketColumns.length];
            // Row ids run 0, 1, 2 in album order. Covers fill pairs of columns from index 4: an
            // album with two images sets row[4] to row[7] to the id and path of each, and the
            // remaining cover columns stay null.
            row[0] = id++;
            row[1] = bucket.id;
            row[2] = bucket.name;
            row[3] = bucket.count;
            for (int i = 0; i < bucket.covers.size(); i++) {
                row[4 + 2 * i] = bucket.covers.get(i)[0];
                row[5 + 2 * i] = bucket.covers.get(i)[1];
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public void deliverResult(MatrixCursor cursor) {
        // A result arriving after reset has no receiver: close it.
        if (isReset()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        // The old cursor is closed only after the new one is delivered.
        MatrixCursor oldCursor = mCursor;
        mCursor = cursor;

        if (isStarted()) {
            super.deliverResult(cursor);
        }

        // onStartLoading redelivers mCursor itself, so the same object must not be closed here. An
        // old cursor that is already closed is skipped.
        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (mCursor != null) {
            deliverResult(mCursor);
        }
        // A cached cursor shows at once. A new load runs only when the content changed since the
        // last load, or when nothing has been loaded yet.
        if (takeContentChanged() || mCursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(MatrixCursor cursor) {
        // A canceled load's cursor is never delivered, so it is closed here.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        // Clearing mCursor makes the next start load afresh.
        mCursor = null;
    }
}
