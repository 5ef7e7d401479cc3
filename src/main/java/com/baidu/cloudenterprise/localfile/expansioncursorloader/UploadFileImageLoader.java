/*
 * Queries the media store for the images in one bucket, newest modification first. It pairs the
 * raw query cursor with a MatrixCursor of id and path rows for images whose path is neither empty
 * nor in the set UploadTaskManager reports for FilterType.EImage. The raw cursor is returned open,
 * because the base class closes both cursors when they are replaced, cancelled or reset.
 */
package com.baidu.cloudenterprise.localfile.expansioncursorloader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.localfile.utility.FilterType;
import com.baidu.cloudenterprise.transfer.task.UploadTaskManager;

import java.util.HashSet;

public class UploadFileImageLoader extends PairMatrixCursorLoader {
    private static final String TAG = "UploadFilePhotoLoader";
    /**
     * Bucket id bound as the single selection argument. It is fixed at construction, so another
     * bucket needs another loader.
     */
    private String bucketId;

    public UploadFileImageLoader(Context context, String bucketId) {
        super(context);
        this.bucketId = bucketId;
    }

    /**
     * @see android.support.v4.content.Loader#forceLoad()
     */
    @Override
    public Pair<Cursor, MatrixCursor> loadInBackground() {
        ContentResolver resolver = BaseApplication.getInstance().getContentResolver();
        Uri stringUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String columns[] = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};

        //获取文件夹下所有图片 排序按照修改时间倒序
        String modifiedDateConditon = MediaStore.Images.Media.BUCKET_ID + " =? ";
        // The query can return null; the pair then carries a null first cursor and an empty
        // MatrixCursor.
        Cursor cur = resolver.query(stringUri, columns, modifiedDateConditon,
                new String[]{bucketId}, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        HashSet<String> uploadingLocalUrlSet = new UploadTaskManager(AccountManager.getInstance().getUserName(),
                AccountManager.getInstance().getStoken(),
                AccountManager.getInstance().getCompanyId())
                .getLocalUrlsMatching(FilterType.EImage);
        //未上传的图片数据
        MatrixCursor allCursor = new MatrixCursor(columns);
        if (cur != null) {
            // Iterating to the end leaves the raw cursor positioned after its last row, so a
            // consumer must move it before reading.
            while (cur.moveToNext()) {
                //获取图片的id
                String id = cur.getString(cur.getColumnIndex(MediaStore.Images.Media._ID));

                //获取图片的路径
                String path = cur.getString(cur
                        .getColumnIndex(MediaStore.Images.Media.DATA));

                // A row is copied only when its path is not in the upload set and not empty,
                // keeping the query's newest-first order; ids are copied as strings.
                if (!uploadingLocalUrlSet.contains(path)) {
                    if (!TextUtils.isEmpty(path)) {
                        allCursor.addRow(new Object[] { id, path });
                    }
                }
            }
            // Both branches return the same shape, so callers always get a non-null pair whose
            // first element may be null.
            return new Pair<Cursor, MatrixCursor>(cur, allCursor);
        } else {
            return new Pair<Cursor, MatrixCursor>(cur, allCursor);
        }
    }
}
