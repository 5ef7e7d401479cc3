/*
 * Asks the media store, off the main thread, to build the mini thumbnail for one image id while
 * the downloader serves the full image.
 */
package com.baidu.cloudenterprise.base.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.baidu.cloudenterprise.BaseApplication;

/**
 * Async task to build local thumbnail.
 */
class ThumbnailLoadTask extends AsyncTask<Long, Integer, Void> {
    final BaiduCloudImageDownloader downloader;

    ThumbnailLoadTask(BaiduCloudImageDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    protected Void doInBackground(Long... params) {
        long imageId = params[0];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // The returned bitmap is discarded; the call is made for its side effect of producing the
        // thumbnail. Only the first id passed to execute is used.
        MediaStore.Images.Thumbnails.getThumbnail(BaseApplication.getInstance().getContentResolver(),
                imageId, MediaStore.Images.Thumbnails.MINI_KIND, options);
        return null;
    }
}
