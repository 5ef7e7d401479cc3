/*
 * Background job that measures the cache and shows the total in the clear-cache row of
 * PersonalSettingsActivity. doInBackground computes the size and onPostExecute hands it to
 * showCacheSize, which formats it for display.
 */
package com.baidu.cloudenterprise.personalcenter;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.kernel.net.AsyncJob;
import com.baidu.cloudenterprise.kernel.util.FileSizeUtil;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/** 
 * 缓存大小计算
 */
class CacheSizeTask extends AsyncJob<Void, Void, Long> {

    // 预览缓存目录
    final String cacheDir;

    final PersonalSettingsActivity activity;

    CacheSizeTask(PersonalSettingsActivity activity, String cache) {
        this.activity = activity;
        this.cacheDir = cache;
    }

    @Override
    protected Long doInBackground(Void[] objects) {
        return getCacheSize();
    }

    @Override
    protected void onPostExecute(Long size) {
        showCacheSize(size);
    }

    /**
     * Sums two directory sizes: the image loader's per-app cache directory plus the preview
     * directory passed to the constructor, e.g. 3 MB plus 1 MB gives 4 MB.
     */
    protected Long getCacheSize() {
        // 缓存包括：1.图片缓存 2.预览缓存目录
        return FileUtils.getSize(StorageUtils.getIndividualCacheDirectory(BaseApplication.getInstance()))
                + FileUtils.getSize(new File(cacheDir));
    }

    protected void showCacheSize(Long size) {
        // Runs the base AsyncJob post step before it writes the formatted size into the row.
        super.onPostExecute(size);
        activity.mClearCacheItemView.showStatusText(FileSizeUtil.formatFileSize(size));
    }
}
