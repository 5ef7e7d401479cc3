/*
 * Classifies each picked file URI as accepted, invalid, a directory or over the size limit, counts
 * each outcome, and reports the whole batch as one toast. accept is called once per URI and raises
 * exactly one counter, except for a null URI, which is rejected without being counted. reset does
 * not clear the counters; it chooses the string that fits the final counts compared with
 * expectedCount, and shows it.
 */
package com.baidu.cloudenterprise.transfer;

import android.net.Uri;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.transfer.base.IUploadFilterable;
import com.baidu.cloudenterprise.widget.ToastUtils;

import java.io.File;

/**
 * 上传空文件、大文件的过滤类
 */
public class UploadFileFilter implements IUploadFilterable {

    private int invalidCount = 0;
    private int oversizeCount = 0;
    private int addedCount = 0;
    private int directoryCount = 0;

    /**
     * Number of URIs in the batch, which the message choice compares the counts against.
     */
    private final int expectedCount;

    public UploadFileFilter(int expectedCount) {
        this.expectedCount = expectedCount;
        resetCounters();
    }

    private void resetCounters() {
        invalidCount = 0;
        oversizeCount = 0;
        addedCount = 0;
        directoryCount = 0;
    }

    @Override
    public boolean accept(Uri uri) {
        if (uri == null) {
            return false;
        }

        // Only file-scheme URIs go further; any other scheme counts as invalid.
        if (uri != null && !"file".equals(uri.getScheme())) {
            invalidCount++;
            return false;
        }

        // A path with no slash, or no path at all, counts as invalid.
        int lastIndexOfSlash = uri != null && uri.getPath() != null ?
                uri.getPath().lastIndexOf('/') : -1;
        if (lastIndexOfSlash == -1) {
            invalidCount++;
            return false;
        }

        File file = new File(uri.getPath());
        if (!file.exists()) {
            invalidCount++;
            return false;
        }

        if (file.isDirectory()) {
            directoryCount++;
            return false;
        }

        // Empty files count as invalid rather than as a kind of their own.
        if (0 == file.length()) {
            invalidCount++;
            return false;
        }

        // 超过 4G 的文件不允许上传
        if (file.length() > 4294967296L) {
            // The limit is 4294967296 bytes, which is 2^32, so a file of exactly that size is
            // still accepted.
            oversizeCount++;
            return false;
        }

        addedCount++;
        return true;
    }

    @Override
    public void reset() {
        ToastUtils.showToast(buildResultMessage());
    }

    private String buildResultMessage() {
        int messageResId = R.string.upload_file_all_added;
        // When every expected file was added, the default all-added message stays.
        if (addedCount != expectedCount) {
            // With none added, a mix of two or three rejection kinds picks a combined no-added
            // message. A single kind picks its all-of-one-kind message only when its count equals
            // expectedCount, and later checks overwrite earlier ones. If none of them matches, the
            // default id remains.
            if (0 == addedCount) {
                if (invalidCount != 0 && oversizeCount != 0 && directoryCount != 0) {
                    messageResId = R.string.upload_file_part_large_empty_dir_noadded;
                } else if (invalidCount != 0 && oversizeCount != 0
                        && directoryCount == 0) {
                    messageResId = R.string.upload_file_part_large_empty_noadded;
                } else if (invalidCount != 0 && oversizeCount == 0
                        && directoryCount != 0) {
                    messageResId = R.string.upload_file_part_empty_dir_noadded;
                } else if (invalidCount == 0 && oversizeCount != 0
                        && directoryCount != 0) {
                    messageResId = R.string.upload_file_part_large_dir_noadded;
                } else {
                    if (invalidCount == expectedCount) {
                        messageResId = R.string.upload_file_all_empty;
                    }

                    if (oversizeCount == expectedCount) {
                        messageResId = R.string.upload_file_all_large;
                    }

                    if (directoryCount == expectedCount) {
                        messageResId = R.string.upload_file_all_dir;
                    }
                }
            } else {
                // With some files added, the message names the kinds that were rejected; for
                // example, expected 5, added 3, invalid 1, oversize 1 and directories 0 give
                // part_large_empty_added.
                if (invalidCount != 0 && oversizeCount != 0 && directoryCount != 0) {
                    messageResId = R.string.upload_file_part_large_empty_dir_added;
                } else if (invalidCount != 0 && oversizeCount != 0
                        && directoryCount == 0) {
                    messageResId = R.string.upload_file_part_large_empty_added;
                } else if (invalidCount != 0 && oversizeCount == 0
                        && directoryCount != 0) {
                    messageResId = R.string.upload_file_part_empty_dir_added;
                } else if (invalidCount == 0 && oversizeCount != 0
                        && directoryCount != 0) {
                    messageResId = R.string.upload_file_part_large_dir_added;
                } else if (invalidCount == 0 && oversizeCount == 0
                        && directoryCount != 0) {
                    messageResId = R.string.upload_file_part_dir;
                } else if (invalidCount == 0 && oversizeCount != 0
                        && directoryCount == 0) {
                    messageResId = R.string.upload_file_part_large;
                } else if (invalidCount != 0 && oversizeCount == 0
                        && directoryCount == 0) {
                    messageResId = R.string.upload_file_part_empty;
                }
            }
        }

        return BaseApplication.getContext().getString(messageResId);
    }
}
