/*
 * Shares links and files to QQ through the Tencent SDK. Each public share method prepares a title,
 * summary, target link and local image path, packs them with buildParams and passes them to
 * doShareToQq, which calls shareToQQ with a QqShareUiListener. Images are saved as JPEG files in
 * the app's individual cache directory by saveBitmapToCache, which reuses an existing file for the
 * same key. A single image file waits for an asynchronous thumbnail load, whose listener calls
 * back into these three methods.
 */
package com.baidu.cloudenterprise.share.qq;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.CloudApplication;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.imageloader.ImageLoaderHelper;
import com.baidu.cloudenterprise.base.utils.FileType;
import com.baidu.cloudenterprise.cloudfile.CloudFilePathUtils;
import com.baidu.cloudenterprise.cloudfile.model.FileWrapper;
import com.baidu.cloudenterprise.kernel.image.BitmapUtil;
import com.baidu.cloudenterprise.kernel.util.FileSizeUtil;
import com.baidu.cloudenterprise.share.ShareUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.List;

public class TencentShareHelper {

    /**
     * Created lazily by getTencent and reused for this helper's lifetime; the constructor creates
     * it at once.
     */
    private Tencent tencent = null;

    public TencentShareHelper() {
        getTencent();
    }

    public Tencent getTencent() {
        if (null == tencent) {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
                    CloudApplication.getInstance().getApplicationContext());
        }
        return tencent;
    }

    void doShareToQq(final Activity activity, final Bundle params) {
        getTencent().shareToQQ(activity, params, new QqShareUiListener(this));
    }

    Bundle buildParams(String title, String summary, String link, String imageLocalUrl) {
        final Bundle params = new Bundle();
        // Keys go to shareToQQ unchanged; imageLocalUrl holds a path on the device, which is why
        // callers save images to the cache first.
        params.putInt("req_type", 1);
        params.putString("title", title);// 标题
        params.putString("summary", summary);// 摘要
        params.putString("targetUrl", link);// 内容地址

        params.putString("imageLocalUrl", imageLocalUrl);
        return params;
    }

    public void shareLink(final Activity activity, String title, String summary,
            String link, String imageUrl) {

        // A null or empty imageUrl is replaced by the default logo saved under a fixed key, so
        // that file is written once and reused.
        if (TextUtils.isEmpty(imageUrl)) {
            Bitmap bit = ShareUtils.decodeResourceBitmap(R.drawable.share_default_logo);
            imageUrl = saveBitmapToCache(bit, "qq_default_icon");
        }
        Bundle params = buildParams(title, summary, link, imageUrl);
        doShareToQq(activity, params);
    }

    public void shareFiles(final Activity activity, List<FileWrapper> selectedFiles,
            final String url,
            final String password) {

        // A null or empty list shares nothing.
        if (selectedFiles == null || selectedFiles.size() == 0) {
            return;
        }
        if (selectedFiles.size() == 1) {// only one file will be shared
            FileWrapper fileWrapper = selectedFiles.get(0);
            String path = CloudFilePathUtils.stripDevicePrefix(fileWrapper.getMd5(),
                    fileWrapper.getFileName());
            String thumbnailUrl = fileWrapper.getThumbUrl();
            // Without a thumbnail URL, one is derived from the path built above.
            if (null == thumbnailUrl) {
                thumbnailUrl = ImageLoaderHelper.getInstance().getGridThumbnailUrl(path);
            }
            final String fileName = fileWrapper.getFileName();
            String summary = null;
            // Without a password the summary is the name ellipsized to width 15 plus a second line
            // from FileSizeUtil.formatFileSize, left empty for folders; with a password it shows
            // only the password.
            if (TextUtils.isEmpty(password)) {
                summary = ShareUtils.ellipsizeByWidth(fileName, 15) + "\n"
                        + (fileWrapper.isDirectory() ? "" : FileSizeUtil.formatFileSize(fileWrapper.getCreateTime()));
            } else {
                summary = "提取密码: " + password;
            }

            // Image files share asynchronously once the thumbnail load ends; other types share at
            // once with a composite type icon cached under the type's name.
            if (FileType.isImage(fileWrapper.getMd5())) {
                ImageLoaderHelper.getInstance().loadGridThumbnail(thumbnailUrl,
                        new QqShareImageListener(this, fileName, summary, url, activity));
            } else {
                FileType fileType = FileType.getFileType(fileWrapper.getFileName(), fileWrapper.isDirectory());
                Bitmap bit = ShareUtils.buildShareIcon(
                        fileWrapper.getFileName(),
                        fileWrapper.isDirectory());
                String localPath = saveBitmapToCache(bit,
                        CloudApplication.getInstance().getResources().getString(fileType.nameResId));
                Bundle params = buildParams("我给你分享了文件，点击查看", summary, url, localPath);
                doShareToQq(activity, params);
            }
        } else {
            // For example, three files give the title 我给你分享了3个文件，点击查看; the summary names the first
            // file with the count, shortened to width 30, or shows the password instead.
            String title = "我给你分享了" + selectedFiles.size() + "个文件，点击查看";
            StringBuilder summary = new StringBuilder();
            if (TextUtils.isEmpty(password)) {
                summary.append(selectedFiles.get(0).getFileName()).append("等").append(selectedFiles.size())
                        .append("个文件");
                summary = new StringBuilder(ShareUtils.ellipsizeByWidth(summary.toString(), 30));
            } else {
                summary.append("提取密码: ").append(password);
            }
            Bitmap bit = ShareUtils.decodeResourceBitmap(R.drawable.share_default_logo);
            String localPath = saveBitmapToCache(bit, "qq_default_icon");
            Bundle params = buildParams(title, summary.toString(), url,
                    localPath);
            doShareToQq(activity, params);
        }
    }

    /**
     * The md5 argument is only a cache key: its String.hashCode names the file, so distinct keys
     * with equal hashes share one file. An empty key falls back to the current time, so each such
     * call writes a new file.
     */
    String saveBitmapToCache(final Bitmap bit, String md5) {
        if (TextUtils.isEmpty(md5)) {
            md5 = String.valueOf(System.currentTimeMillis());
        }

        File cache = new File(StorageUtils.getIndividualCacheDirectory(BaseApplication.getInstance()),
                String.valueOf(md5.hashCode()));
        String saveFile = null;
        // An existing file is returned without rewriting, so the bitmap is ignored on a cache hit;
        // otherwise the path returned by saveAsJpeg is used.
        if (cache.exists()) {
            saveFile = cache.getAbsolutePath();
        } else {
            saveFile = BitmapUtil.saveAsJpeg(bit, cache.getAbsolutePath());
        }
        return saveFile;
    }
}
