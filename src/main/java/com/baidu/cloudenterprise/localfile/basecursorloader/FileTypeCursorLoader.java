/*
 * Background loader that searches the secondary and default storage roots recursively with a
 * caller-supplied filter and returns the matching files as a cursor sorted by FileNameComparator.
 * loadInBackground merges the listings of both roots, walks them with traversalFile, and builds
 * one row per file. The remaining overrides follow the loader lifecycle: mCursor holds the last
 * result, it is delivered again on start, and cursors that are replaced, canceled or reset are
 * closed.
 */
package com.baidu.cloudenterprise.localfile.basecursorloader;

import android.content.Context;
import android.database.MatrixCursor;
import android.support.v4.content.AsyncTaskLoader;

import com.baidu.cloudenterprise.kernel.device.storage.StorageDevice;
import com.baidu.cloudenterprise.localfile.FileInfoColumns;
import com.baidu.cloudenterprise.localfile.utility.FileNameComparator;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileTypeCursorLoader extends AsyncTaskLoader<MatrixCursor> {

	@SuppressWarnings("unused")
	private static final String TAG = "DocumentCursorLoader";
	private static final String ANDROID = "android";
	
	private FileFilter mFileFilter;
	private MatrixCursor mCursor;
	
	public FileTypeCursorLoader(Context context, FileFilter fileFilter) {
		super(context);
		mFileFilter = fileFilter;
	}
	
	@Override
	public MatrixCursor loadInBackground() {
		// Stays null when neither storage is present and available, so callers can receive a null
		// cursor.
		MatrixCursor cube = null;

		StorageDevice storage = StorageDevice.getInstance(getContext());
		File[] sdFiles = null;
		File[] phoneFiles = null;
		if (storage.hasSecondStorage() && storage.isSecondStorageAvailable()) {
			sdFiles = storage.getSecondStorageFile().listFiles(mFileFilter);
		}
		if (storage.hasDefaultStorage() && storage.isDefaultStorageAvailable()) {
			phoneFiles = storage.getDefaultStorageFile().listFiles(mFileFilter);
		}

		File[] files = null;
		if (sdFiles != null || phoneFiles != null) {
			if (sdFiles != null && phoneFiles != null) {
				files = new File[sdFiles.length + phoneFiles.length];
				System.arraycopy(sdFiles, 0, files, 0, sdFiles.length);
				System.arraycopy(phoneFiles, 0, files, sdFiles.length, phoneFiles.length);
			} else {
				files = sdFiles != null ? sdFiles : phoneFiles;
			}

			List<File> results = new ArrayList<File>();
			traversalFile(files, results);
			Collections.sort(results, new FileNameComparator());

			cube = new MatrixCursor(FileInfoColumns.fileInfoColumns);
			int i = 0;
			// Row ids run from 0 to n-1 in sorted order, and IS_DIR is always 0 because
			// traversalFile adds only plain files.
			for (File file : results) {
				cube.addRow(new Object[] { i, file.getName(),
						file.getAbsolutePath(), 0, file.length() });
				i++;
			}
		}
		
		return cube;
	}
	
	/**
	 * Recursively collects non-empty, non-hidden files, skipping folders named "android".
	 */
	private void traversalFile(File[] files, List<File> list) {
		if (files == null || files.length == 0) {
			return;
		}

		for (File one : files) {
			if (one.isHidden() || one.getName().toLowerCase().equals(ANDROID)) {
				continue;
			}
			
			if (one.isDirectory()) {
				// The same filter applies to subfolder listings, so it must accept directories for
				// the search to reach deeper files.
				File[] subFiles = one.listFiles(mFileFilter);
				traversalFile(subFiles, list);
			} else {
				if (one.length() > 0) {
					list.add(one);
				}
			}
		}
	}
	
	@Override
	public void deliverResult(MatrixCursor cursor) {
		if (isReset()) {
			if (cursor != null) {
				cursor.close();
			}
			return;
		}
		MatrixCursor oldCursor = mCursor;
		mCursor = cursor;

		if (isStarted()) {
			super.deliverResult(cursor);
		}

		// The previous cursor is closed only after the new one is delivered. It is not closed when
		// it is the same object delivered again from onStartLoading.
		if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
			oldCursor.close();
		}
	}
	
	@Override
	protected void onStartLoading() {
		if (mCursor != null) {
			deliverResult(mCursor);
		}
		// Reloads when the content has changed or nothing is cached yet; otherwise only the cached
		// cursor is shown.
		if (takeContentChanged() || mCursor == null) {
			forceLoad();
		}
	}
	
	@Override
	protected void onStopLoading() {
		// Attempt to cancel the current load task if possible.
		cancelLoad();
	}
	
	
	@Override
	public void onCanceled(MatrixCursor cursor) {
		// A result produced after cancellation is not delivered, so it is closed here.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}
	
	@Override
	protected void onReset() {
		super.onReset();

		// Ensure the loader is stopped
		onStopLoading();

		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		mCursor = null;
	}
}
