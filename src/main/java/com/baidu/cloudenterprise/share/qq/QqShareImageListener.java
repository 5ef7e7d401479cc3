/*
 * Receives the result of loading a thumbnail for a single-image QQ share and then completes the
 * share through the TencentShareHelper that created it. On success the loaded bitmap is cached
 * under the file name; on failure a composite file-type icon is built and cached under the type's
 * display name. Both paths build the same title and call doShareToQq; start and cancel do nothing,
 * so a cancelled load never shares.
 */
package com.baidu.cloudenterprise.share.qq;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.baidu.cloudenterprise.CloudApplication;
import com.baidu.cloudenterprise.base.utils.FileType;
import com.baidu.cloudenterprise.share.ShareUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class QqShareImageListener implements ImageLoadingListener {
    /**
     * Set from the constructor; the callbacks use this field, not their own first parameter.
     */
    final String fileName;
    final String description;
    final String url;
    final Activity activity;
    final TencentShareHelper outer;

    QqShareImageListener(TencentShareHelper outer, String fileNamet,
            String description, String url, Activity activity) {
        this.outer = outer;
        this.fileName = fileNamet;
        this.description = description;
        this.url = url;
        this.activity = activity;
    }

    @Override
    public void onLoadingStarted(String fileName, View arg1) {
    }

    @Override
    public void onLoadingFailed(String arg0, android.view.View arg1, FailReason arg2) {
        // The cache key is the type's name string, so every failed load of the same type reuses
        // one cached icon file.
        FileType fileType = FileType.getFileType(fileName, false);
        String imageUrl = null;
        Bitmap bit = ShareUtils.buildShareIcon(fileName, false);

        imageUrl = outer.saveBitmapToCache(bit,
                CloudApplication.getInstance().getResources().getString(fileType.nameResId));
        String logMsg = "onLoadingFailed imageUrl:" + imageUrl;
        Bundle params = outer.buildParams("我给你分享了文件，点击查看",
                description, url, imageUrl);
        outer.doShareToQq(activity, params);
    }

    @Override
    public void onLoadingComplete(String arg0, android.view.View arg1, Bitmap bit) {
        String imageUrl = null;

        // Keyed by file name, so a later share of a file with the same name reuses the first
        // cached JPEG even if the image differs.
        imageUrl = outer.saveBitmapToCache(bit, fileName);

        String logMsg = "onLoadingComplte imageUrl:" + imageUrl;
        Bundle params = outer.buildParams("我给你分享了文件，点击查看",
                description, url, imageUrl);
        outer.doShareToQq(activity, params);
    }

    @Override
    public void onLoadingCancelled(String arg0, android.view.View arg1) {
    }
}
