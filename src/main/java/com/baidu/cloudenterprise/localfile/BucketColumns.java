/*
 * Column names for a bucket cursor: id, bucket id, name, count, and four numbered cover photo id
 * and path pairs.
 */
package com.baidu.cloudenterprise.localfile;

import android.provider.BaseColumns;

public interface BucketColumns extends BaseColumns {
    public static final String[] bucketColumns = {_ID, "BUCKET_ID", "NAME", "_count", "COVER_PHOTO_ID_0", "COVER_PHOTO_PATH_0", "COVER_PHOTO_ID_1", "COVER_PHOTO_PATH_1",
            "COVER_PHOTO_ID_2", "COVER_PHOTO_PATH_2", "COVER_PHOTO_ID_3", "COVER_PHOTO_PATH_3"};
}
