/*
 * Queries the media store for every external video, sorted by title in descending order. It pairs
 * the raw query cursor with a MatrixCursor of id, title, path and size rows for videos whose path
 * is neither empty nor in the set UploadTaskManager reports for FilterType.EVideo. The raw cursor
 * is returned open, and the base class closes both cursors when they are replaced, cancelled or
 * reset.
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

public class UploadFileVideoLoader extends PairMatrixCursorLoader {
    private static final String TAG = "UploadFileVideoLoader";

    public UploadFileVideoLoader(Context context) {
        super(context);
    }

    /**
     * @see android.support.v4.content.Loader#forceLoad()
     */
    @Override
    public Pair<Cursor, MatrixCursor> loadInBackground() {
        ContentResolver resolver = BaseApplication.getInstance().getContentResolver();
        Uri stringUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // The MatrixCursor reuses this array as its columns, so its rows must keep the order id,
        // title, path, size.
        String columns[] = {MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE};
        //获取所有视频
        Cursor cur = resolver.query(stringUri, columns, null, null, MediaStore.Video.Media.TITLE + " DESC");
        // Paths reported for FilterType.EVideo, looked up once per row below.
        HashSet<String> uploadingLocalUrlSet = new UploadTaskManager(AccountManager.getInstance().getUserName(),
                AccountManager.getInstance().getStoken(),
                AccountManager.getInstance().getCompanyId())
                .getLocalUrlsMatching(FilterType.EVideo);
        //未上传的视频数据
        MatrixCursor allCursor = new MatrixCursor(columns);
        if (cur != null) {
            // After this loop the raw cursor sits past its last row; a consumer must reposition it
            // before reading.
            while (cur.moveToNext()) {
                //获取视频的id
                String id = cur.getString(cur.getColumnIndex(MediaStore.Video.Media._ID));

                //获取视频的名字
                String title = cur.getString(cur.getColumnIndex(MediaStore.Video.Media.TITLE));

                //获取视频的路径
                String path = cur.getString(cur
                        .getColumnIndex(MediaStore.Video.Media.DATA));
                // Size is read as a string, so the MatrixCursor holds it in text form.
                String size = cur.getString(cur.getColumnIndex(MediaStore.Video.Media.SIZE));

                // Videos whose path is in the upload set or is empty are skipped; the rest keep
                // the query's title order.
                if (!uploadingLocalUrlSet.contains(path)) {
                    if (!TextUtils.isEmpty(path)) {
                        allCursor.addRow(new Object[] { id, title, path, size });
                    }
                }
            }
            // A null query result still yields a pair, with a null first element and an empty
            // MatrixCursor.
            return new Pair<Cursor, MatrixCursor>(cur, allCursor);
        } else {
            return new Pair<Cursor, MatrixCursor>(cur, allCursor);
        }
    }
}
