/*
 * Background job run after the user confirms clearing the cache. It deletes every preview task
 * row, the preview files directory when external storage is available, the image loader's disk
 * cache and the current account's search history. It then reports zero, so the settings row shows
 * an empty cache and its loading spinner stops.
 */
package com.baidu.cloudenterprise.personalcenter;

import android.content.ContentResolver;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.imageloader.ImageLoaderHelper;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileDao;
import com.baidu.cloudenterprise.kernel.device.storage.DeviceStateChecker;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.kernel.net.AsyncJob;
import com.baidu.cloudenterprise.kernel.util.FileSizeUtil;
import com.baidu.cloudenterprise.transfer.storage.db.preview.PreviewUris;

/** 
 * 清空缓存，包括文件缓存，数据库缓存等
 */
class ClearCacheTask extends AsyncJob<Void, Void, Long> {

    final PersonalSettingsActivity activity;

    ClearCacheTask(PersonalSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Long doInBackground(Void[] objects) {
        return clearPreviewAndAccountCache();
    }

    @Override
    protected void onPostExecute(Long size) {
        showClearResult(size);
    }

    protected Long clearPreviewAndAccountCache() {
        // 预览模块
        ContentResolver resolver = BaseApplication.getInstance().getContentResolver();

        // 清除数据库
        resolver.delete(PreviewUris.PREVIEW_TASKS_URI, null, null);
        // 清除预览文件
        if (DeviceStateChecker.isSdCardAvailable()) {
            String previewCacheDir = activity.getPreviewCacheDir();
            // A missing or already empty directory is skipped, so deleteDirectory runs only when
            // there is something in it.
            if (FileUtils.exists(previewCacheDir) && !FileUtils.isEmpty(previewCacheDir)) {
                FileUtils.deleteDirectory(previewCacheDir);
            }
        }

        // 清除图片缓存
        ImageLoaderHelper.getInstance().clearDiscCache2();
        // 清空搜索历史
        String uk = AccountManager.getInstance().getUserName();
        CloudFileDao cloudFileDao = new CloudFileDao(uk);
        cloudFileDao.clearSearchHistories(BaseApplication.getInstance());
        // Returns 0 whatever was deleted; the row then shows formatFileSize(0).
        return 0L;
    }

    protected void showClearResult(Long size) {
        super.onPostExecute(size);
        // Stops the spinner started by clearCache and hides its icon before the size text comes
        // back, so the row does not stay in its loading state.
        activity.mClearCacheItemView.stopStatusAnimation();
        activity.mClearCacheItemView.setStatusIconShow(false);
        activity.mClearCacheItemView.showStatusText(FileSizeUtil.formatFileSize(size));
    }

}
