/*
 * Finds where a cloud file was saved on the device and reports that path through onUrlFinish.
 * loadLocalPath first queries download-task storage by the source's serverPath and fileSize. Only
 * if that yields nothing and the TASK_LIST_TYPE setting is 1 does it ask the upload task manager.
 * The result is written to source.localPath before it is returned, so the shared source object
 * holds it even when no callback is set.
 */
package com.baidu.cloudenterprise.preview.video.source;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.kernel.net.AsyncJob;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;
import com.baidu.cloudenterprise.preview.video.controller.IVideoAsynTaskFinishCallbacker;
import com.baidu.cloudenterprise.transfer.storage.DownloadTaskStorage;
import com.baidu.cloudenterprise.transfer.task.TaskRecord;
import com.baidu.cloudenterprise.transfer.task.UploadTaskManager;

/**
 * 异步查询下载到本地的文件地址,仅将结果回调到设置给此Task执行者{@link IVideoAsynTaskFinishCallbacker}
 */

class LocalPathLoadTask extends AsyncJob {

    final NormalVideoSource source;
    final IVideoAsynTaskFinishCallbacker callback;
    final Context context;

    LocalPathLoadTask(NormalVideoSource source,
                      Context context,
                      IVideoAsynTaskFinishCallbacker callback){
        this.source = source;
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object... objects) {
        return loadLocalPath();
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverPath((String)o);
    }



    /**
     * 在本地数据库中查询下载到本地的文件路径，查不到时再从上传任务中查找
     */
    protected String loadLocalPath(){
        String localPath = "";
        Cursor cursor = null;
        try {
            cursor = new DownloadTaskStorage(AccountManager.getInstance().getUserName())
                    .queryTaskFilesByServerPathAndUk(
                            this.context.getContentResolver(),
                            source.serverPath,
                            source.fileSize);
            // Only the first matching row is read; with no rows or any exception, localPath stays
            // the empty string.
            if (cursor != null && cursor.moveToFirst()) {
                localPath = cursor.getString(cursor.getColumnIndex("local_path"));
            }
        }catch (Exception e){
            //do nothing
        }finally {
            // Closing in finally releases the cursor whether the query succeeded, matched nothing
            // or threw.
            if(cursor != null){
                cursor.close();
            }

        }

        if (TextUtils.isEmpty(localPath)) {
            // 任务列表类型为1时，从上传任务中查找本地路径
            if (ConfigStore2.getInstance().getInt("TASK_LIST_TYPE",
                                   -1) == 1) {
                UploadTaskManager taskManager = new UploadTaskManager(
                        AccountManager.getInstance().getUserName(),
                        AccountManager.getInstance().getStoken(),
                        AccountManager.getInstance().getCompanyId());
                TaskRecord task = taskManager.getTask(source.serverPath, source.fileSize);
                if (task != null) {
                    // This may replace the empty string with whatever getLocalPath returns,
                    // including null.
                    localPath = task.getLocalPath();
                }
            }
        }
        source.localPath = localPath;

        return source.localPath;
    }

    protected void deliverPath(String url){

        // The base class runs first, then the callback, if one was given, receives the path, which
        // may be empty or null.
        super.onPostExecute(url);
        if(callback != null){
            callback.onUrlFinish(url);
        }
    }

}
