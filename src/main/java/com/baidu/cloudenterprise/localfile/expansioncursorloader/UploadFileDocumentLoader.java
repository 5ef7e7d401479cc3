/*
 * Builds document lists for the upload screen by walking the second and default storage roots and
 * collecting non-hidden, non-empty files through ExpansionFileFilter. It sorts them with
 * FileNameComparator and checks them against the local paths UploadTaskManager reports for
 * FilterType.EDocument. The result is a pair of MatrixCursors: every found file first, then only
 * those files whose path is not in that set. The base class closes both cursors. When neither
 * storage root yields a listing, the result is null.
 */
package com.baidu.cloudenterprise.localfile.expansioncursorloader;

import android.content.Context;
import android.database.MatrixCursor;
import android.util.Pair;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.kernel.device.storage.StorageDevice;
import com.baidu.cloudenterprise.localfile.FileInfoColumns;
import com.baidu.cloudenterprise.localfile.filter.ExpansionFileFilter;
import com.baidu.cloudenterprise.localfile.utility.FileNameComparator;
import com.baidu.cloudenterprise.localfile.utility.FilterType;
import com.baidu.cloudenterprise.transfer.task.UploadTaskManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class UploadFileDocumentLoader extends PairTowMatrixCursorLoader {
    private static final String TAG = "UploadFileDocumentLoader";

    public UploadFileDocumentLoader(Context context) {
        super(context);
    }

    @Override
    public Pair<MatrixCursor, MatrixCursor> loadInBackground() {
        Pair<MatrixCursor, MatrixCursor> pair = null;
        StorageDevice storageDevice = StorageDevice.getInstance(getContext());
        File[] externalFiles = null;
        File[] internalFiles = null;
        // listFiles gives null for a root it cannot read, so each array stays null unless its
        // storage is available and listable.
        if (storageDevice.isSecondStorageAvailable()) {
            externalFiles = storageDevice.getSecondStorageFile().listFiles(new ExpansionFileFilter());
        }
        if (storageDevice.isDefaultStorageAvailable()) {
            internalFiles = storageDevice.getDefaultStorageFile().listFiles(new ExpansionFileFilter());
        }
        if (externalFiles != null || internalFiles != null) {
            File[] allFiles;
            // When both roots are listed, the second storage's entries come first; with 3 and 2
            // entries, the 5-slot array holds the default storage's entries at indices 3 and 4.
            if (externalFiles != null && internalFiles != null) {
                allFiles = new File[externalFiles.length + internalFiles.length];
                System.arraycopy(externalFiles, 0, allFiles, 0, externalFiles.length);
                System.arraycopy(internalFiles, 0, allFiles, externalFiles.length, internalFiles.length);
            } else if (externalFiles != null) {
                allFiles = externalFiles;
            } else {
                allFiles = internalFiles;
            }
            List<File> fileList = new ArrayList<File>();

            this.traversalFile(allFiles, fileList);
            // Sorting runs after the whole walk, so files from both storages are interleaved by
            // name order.
            Collections.sort(fileList, new FileNameComparator());

            // Set of paths reported for FilterType.EDocument; files found in it are left out of
            // the second cursor.
            HashSet<String> uploadingLocalUrlSet = new UploadTaskManager(AccountManager.getInstance().getUserName(),
                    AccountManager.getInstance().getStoken(),
                    AccountManager.getInstance().getCompanyId())
                    .getLocalUrlsMatching(FilterType.EDocument);

            MatrixCursor allCursor = new MatrixCursor(FileInfoColumns.fileInfoColumns);
            MatrixCursor unuploadedCursor = new MatrixCursor(FileInfoColumns.fileInfoColumns);
            // Separate counters keep each cursor's ids dense from 0. With three files where only
            // the middle one is in the set, allCursor gets ids 0, 1 and 2, and unuploadedCursor
            // gets 0 and 1.
            int allIds = 0;
            int unuploadedIds = 0;
            for (File file : fileList) {
                // Row values go in the order id, name, absolute path, 0, length, matching the
                // column order of FileInfoColumns.fileInfoColumns.
                allCursor.addRow(new Object[]{allIds++, file.getName(), file
                        .getAbsolutePath(), 0, file.length()});
                if (!uploadingLocalUrlSet.contains(file.getPath())) {
                    unuploadedCursor.addRow(new Object[]{unuploadedIds++, file.getName(), file
                            .getAbsolutePath(), 0, file.length()});
                }
            }
            pair = new Pair<MatrixCursor, MatrixCursor>(allCursor, unuploadedCursor);
        }
        return pair;
    }

    private static final String ANDROID = "android";

    /**
     * Depth-first walk that appends qualifying files to list. A null or empty array, from an
     * unreadable or empty directory, ends that branch.
     */
    private void traversalFile(File[] files, List<File> list) {
        if (files != null && files.length != 0) {
            for (File file : files) {
                // Hidden entries and any entry named "android", in any letter case, are skipped;
                // for a directory this also skips everything beneath it.
                if (file.isHidden() || file.getName().toLowerCase().equals(ANDROID)) {
                    continue;
                }
                if (file.isDirectory()) {
                    File[] childFiles = file.listFiles(new ExpansionFileFilter());
                    traversalFile(childFiles, list);
                } else {
                    // Zero-length files are left out of both cursors.
                    if (file.length() > 0) {
                        list.add(file);
                    }
                }
            }
        }
    }

}
