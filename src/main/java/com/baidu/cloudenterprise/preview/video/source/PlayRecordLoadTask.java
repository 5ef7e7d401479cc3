/*
 * Looks up the saved playback position for a video and reports it through onHistoryFinish.
 * doInBackground runs queryPlayPosition, which queries a per-user content URI filtered by
 * serverPath and fsId. onPostExecute casts its argument to Integer and hands it to
 * deliverPosition. A missing row, an empty path or any failure yields 0, so 0 stands both for no
 * record and for a recorded position of 0.
 */
package com.baidu.cloudenterprise.preview.video.source;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.kernel.net.AsyncJob;
import com.baidu.cloudenterprise.preview.video.controller.IVideoAsynTaskFinishCallbacker;
import com.baidu.cloudenterprise.preview.video.db.VideoContract;
import com.baidu.cloudenterprise.preview.video.db.VideoRecorderUris;

/**
 * 查询播放记录任务
 */


class PlayRecordLoadTask extends AsyncJob {


    final NormalVideoSource source;
    final IVideoAsynTaskFinishCallbacker callback;
    final Context context;
    final String serverPath;
    final String fsId;
    PlayRecordLoadTask(NormalVideoSource source,
                      Context context,
                       String serverPath,
                       String fsId,
                      IVideoAsynTaskFinishCallbacker callback){

        this.source = source;
        this.context = context;
        this.serverPath = serverPath;
        this.fsId = fsId;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object... objects) {

        return queryPlayPosition();
    }

    @Override
    protected void onPostExecute(Object o) {

        deliverPosition((Integer)o);
    }

    protected Integer queryPlayPosition(){
        Cursor cursor = null;
        int recordPosition = 0;
        try {
            cursor = this.context.getContentResolver().query(
                    VideoRecorderUris.buildUriWithBduss(
                            AccountManager.getInstance().getUserName()),
                    VideoContract.VideoRecorderQuery.PROJECTION,
                    VideoRecorderUris.buildSelection(this.serverPath, this.fsId),
                    null,
                    null
            );
            // Only the first row counts, and the position in projection column 2 is used only when
            // the path in column 1 is non-empty; otherwise recordPosition stays 0.
            if(cursor != null && cursor.moveToFirst()){
                String path = cursor.getString(1);
                if(!TextUtils.isEmpty(path)){
                    recordPosition = cursor.getInt(2);
                }
            }
        }catch (Exception e){
            //do not care
        }finally {
            // The cursor is closed on every path, including after a swallowed exception.
            if(cursor != null){
                cursor.close();
            }
        }
        return recordPosition;
    }

    protected void deliverPosition(Integer position){
        super.onPostExecute(position);
        if(this.callback != null){
            // A null argument is reported as 0, the same fallback queryPlayPosition uses.
            if(position == null){
                this.callback.onHistoryFinish(0);
            }else{
                this.callback.onHistoryFinish(position.intValue());
            }
        }
    }
}
