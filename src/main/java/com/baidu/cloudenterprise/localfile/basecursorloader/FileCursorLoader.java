/*
 * Lists the children of mPath on a background thread, splits them into folders and files, and
 * turns them into rows of a MatrixCursor paired with the two counts. The optional FileFilter
 * narrows the listing before hidden entries are dropped. mResult holds the last delivered pair:
 * deliverResult replaces it and closes the cursor it replaces, and onStartLoading redelivers it.
 * Cancel and reset close cursors that nobody will receive.
 */
package com.baidu.cloudenterprise.localfile.basecursorloader;

import android.content.Context;
import android.database.MatrixCursor;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Pair;

import com.baidu.cloudenterprise.kernel.device.storage.StorageDevice;
import com.baidu.cloudenterprise.localfile.FileInfoColumns;
import com.baidu.cloudenterprise.localfile.model.IntPair;
import com.baidu.cloudenterprise.localfile.utility.FileNameComparator;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists one directory into a cursor of {@link FileInfoColumns} rows: the folders first, then the
 * files, each part sorted by file name, hidden entries left out. The pair's second value counts
 * them: firstValue folders, secondValue files. The root "/" lists the available storages as
 * folders. Delivers null when the directory cannot be listed.
 */
public class FileCursorLoader extends AsyncTaskLoader<Pair<MatrixCursor, IntPair>> {

    private static final String TAG = "FileCursorLoader";
    private static final String ROOT = "/";

    private final String mPath;
    private final FileFilter mFileFilter;
    private Pair<MatrixCursor, IntPair> mResult;

    public FileCursorLoader(Context context, String path) {
        this(context, path, null);
    }

    public FileCursorLoader(Context context, String path, FileFilter fileFilter) {
        super(context);
        mPath = path;
        mFileFilter = fileFilter;
    }

    @Override
    public Pair<MatrixCursor, IntPair> loadInBackground() {
        // A null path yields null, the same result as a directory that cannot be listed.
        if (mPath == null) {
            return null;
        }
        List<File> dirs = new ArrayList<File>();
        List<File> files = new ArrayList<File>();
        // For the root, the default storage comes before the second one, each only when it is
        // present and available. These entries are neither filtered nor sorted, and the root has
        // no files.
        if (ROOT.equals(mPath)) {
            StorageDevice storage = StorageDevice.getInstance(getContext());
            if (storage.hasDefaultStorage() && storage.isDefaultStorageAvailable()) {
                dirs.add(storage.getDefaultStorageFile());
            }
            if (storage.hasSecondStorage() && storage.isSecondStorageAvailable()) {
                dirs.add(storage.getSecondStorageFile());
            }
        } else {
            File[] children = mFileFilter == null ? new File(mPath).listFiles()
                    : new File(mPath).listFiles(mFileFilter);
            // listFiles gives null when the path is not a directory or cannot be read.
            if (children == null) {
                return null;
            }
            for (File child : children) {
                if (child.isHidden()) {
                    continue;
                }
                if (child.isDirectory()) {
                    dirs.add(child);
                } else {
                    files.add(child);
                }
            }
            FileNameComparator comparator = new FileNameComparator();
            Collections.sort(dirs, comparator);
            Collections.sort(files, comparator);
        }

        MatrixCursor cursor = new MatrixCursor(FileInfoColumns.fileInfoColumns);
        int id = 0;
        for (File dir : dirs) {
            // Ids run on from the folders into the files: two folders and three files give ids 0
            // and 1 to the folders, 2 to 4 to the files, and IntPair(2, 3). The fourth value is 1
            // for a folder and 0 for a file. The fifth is 0 for a folder and the file's length in
            // bytes.
            cursor.addRow(new Object[] { id++, dir.getName(), dir.getAbsolutePath(), 1, 0 });
        }
        for (File file : files) {
            cursor.addRow(new Object[] { id++, file.getName(), file.getAbsolutePath(), 0, file.length() });
        }
        return new Pair<MatrixCursor, IntPair>(cursor, new IntPair(dirs.size(), files.size()));
    }

    @Override
    public void deliverResult(Pair<MatrixCursor, IntPair> result) {
        // A result arriving after reset has no receiver: close it.
        if (isReset()) {
            close(result);
            return;
        }
        // The old cursor is closed only after the new one is delivered.
        Pair<MatrixCursor, IntPair> oldResult = mResult;
        mResult = result;

        if (isStarted()) {
            super.deliverResult(result);
        }

        // A new pair may still hold the old cursor, so the cursors are compared rather than the
        // pairs. A null result still closes the old cursor.
        if (oldResult != null && oldResult != result
                && (result == null || oldResult.first != result.first)) {
            close(oldResult);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mResult != null) {
            deliverResult(mResult);
        }
        // A cached result shows at once. A reload follows only a content change or a missing
        // result.
        if (takeContentChanged() || mResult == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Pair<MatrixCursor, IntPair> result) {
        close(result);
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        close(mResult);
        mResult = null;
    }

    /**
     * Accepts a null pair, a null cursor and a cursor that is already closed, so every path can
     * call it without checks.
     */
    private static void close(Pair<MatrixCursor, IntPair> result) {
        if (result != null && result.first != null && !result.first.isClosed()) {
            result.first.close();
        }
    }
}
