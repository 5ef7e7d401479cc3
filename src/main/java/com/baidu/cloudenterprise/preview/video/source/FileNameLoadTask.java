/*
 * Loads a file name for a NormalVideoSource in the background and reports it through
 * IVideoAsynTaskFinishCallbacker.onTitleFinish. doInBackground runs loadFileName, which also
 * stores the name on the shared source object. onPostExecute casts its argument to String and
 * passes it to deliverFileName.
 */
package com.baidu.cloudenterprise.preview.video.source;

import android.content.Context;

import com.baidu.cloudenterprise.cloudfile.model.FileWrapper;
import com.baidu.cloudenterprise.kernel.net.AsyncJob;
import com.baidu.cloudenterprise.preview.video.controller.IVideoAsynTaskFinishCallbacker;

/**
 * 异步加载文件名，仅将结果回调给外部{@link IVideoAsynTaskFinishCallbacker}
 */

class FileNameLoadTask extends AsyncJob{

    final NormalVideoSource source;
    final IVideoAsynTaskFinishCallbacker callback;
    final Context context;
    FileNameLoadTask(NormalVideoSource source,
                     Context context,
                     IVideoAsynTaskFinishCallbacker callback){
        this.source = source;
        this.context = context;
        this.callback = callback;
    }
    @Override
    protected Object doInBackground(Object... objects) {
        return loadFileName();
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverFileName((String)o);
    }

    /**
     * When loadFileWrapper returns null, the result is whatever source.fileExtension already held,
     * so it may be null or an earlier value.
     */
    protected String loadFileName(){
        FileWrapper fileInfo = source.loadFileWrapper(context);
        if (null != fileInfo) {
            source.fileExtension = fileInfo.getFileName();
        }
        String message = "getVideoTitle RF_DBG onLoadDB  FILE_NAME:" + source.fileExtension;
        return source.fileExtension;

    }

    /**
     * The base class handler runs first; the callback is skipped when none was given.
     */
    protected void deliverFileName(String name){
        super.onPostExecute(name);
        if(this.callback != null){
            callback.onTitleFinish(name);
        }
    }
}
