/*
 * Delivers the result of the file-metadata request that FileDetailInfoActivity.getFileMeta queues,
 * and applies it to that activity. The activity arrives as onResult's first argument and may be
 * null. Result code 1 passes the first CloudFile in the result list to refreshFileMeta. Result
 * code 2 shows a toast on a network error and hands any error code to ErrorCodeHandler. Other
 * codes are ignored.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.os.Bundle;
import android.os.Handler;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.ErrorCodeHandler;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.cloudfile.api.model.CloudFile;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;
import com.baidu.cloudenterprise.widget.ToastUtils;

import java.util.ArrayList;

/**
 * 通过文件id，获取文件元数据的回调接口
 */
class FileDetailInfoActivity$GetFileMetaResultReceiver extends
        WeakRefResultReceiver<FileDetailInfoActivity> {

    public FileDetailInfoActivity$GetFileMetaResultReceiver(FileDetailInfoActivity reference,
            Handler handler) {
        super(reference, handler);
    }

    @Override
    protected void onResult(final FileDetailInfoActivity detailInfoActivity,
            int resultCode, Bundle resultData) {
        // A null or finishing activity gets no update, so the views of a screen that is closing
        // are never touched.
        if (detailInfoActivity == null || detailInfoActivity.isFinishing()) {
            return;
        }
        switch (resultCode) {
        case 1: {
            ArrayList<CloudFile> resultList = resultData
                    .getParcelableArrayList(
                            "com.baidu.cloudenterprise.RESULT");
            // Only the first file is used, because getFileMeta asks for exactly one id. A missing
            // list leaves the screen as the cursor loader filled it.
            if (resultList != null) {
                detailInfoActivity.refreshFileMeta((CloudFile) resultList
                		.get(0));
            }
            break;
        }
        case 2:
            if (ResultUtils.hasNetworkError(resultData)) {
            	ToastUtils.showToast(R.string.network_exception_message);
            }
            // When the bundle carries an error code, it goes to ErrorCodeHandler. Both the early
            // return and the break end the method, so its boolean result does not change what
            // happens here.
            if (resultData
                    .containsKey("com.baidu.cloudenterprise.ERROR")) {
                int error = resultData
                        .getInt("com.baidu.cloudenterprise.ERROR");
                if (ErrorCodeHandler.handleErrorCode(error)) {
                    return;
                }
            }
            break;
        default:
            break;
        }
    }
}
