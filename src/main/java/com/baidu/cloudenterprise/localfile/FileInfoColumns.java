/*
 * Column names for rows describing a local file: id, name, path, directory flag and size.
 */
package com.baidu.cloudenterprise.localfile;

import android.provider.BaseColumns;

public interface FileInfoColumns extends BaseColumns {
    public static final String[] fileInfoColumns = {_ID, "FILE_NAME", "FILE_PATH", "IS_DIR", "SIZE"};
}
