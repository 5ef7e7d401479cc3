/*
 * Deletes a batch of messages on the server and then from the local message database, and returns
 * the requested ids to the receiver. doWork calls deleteNotices, which builds a NoticeApi from the
 * inherited bduss, uid and stoken. A RemoteException or IOException stops the job once the
 * matching ResultUtils error has been sent. The local delete through MessageDbOperations, keyed by
 * bduss, runs only after a positive count from the server.
 */
package com.baidu.cloudenterprise.message.api;

import android.os.Bundle;

import com.baidu.cloudenterprise.base.api.AbstractCloudJob;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.message.storage.db.MessageDbOperations;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.List;

import org.json.JSONException;

/**
 * 批量删除消息任务.
 */
public class DeleteNoticesTask extends AbstractCloudJob {

    /** 待删除的消息id列表. */
    private List<String> msgIds;

    /**
     * 创建任务.
     *
     * @param apiParams 业务参数
     * @param msgIds 待删除的消息id列表
     */
    public DeleteNoticesTask(ApiParams apiParams, List<String> msgIds) {
        super(apiParams);
        this.msgIds = msgIds;
    }

    @Override
    protected void doWork() {
        int result;
        try {
            // Both catch branches return before the local delete, so a failed request leaves the
            // local database unchanged.
            result = deleteNotices();
        } catch (RemoteException e) {
            ResultUtils.sendRemoteError(e, receiver);
            return;
        } catch (IOException e) {
            ResultUtils.sendNetworkError(receiver);
            return;
        }
        // result is -1 when bduss is null, and 0 for an empty id list. Neither case changes local
        // data.
        if (result > 0) {
            // 更新本地数据库
            MessageDbOperations msgDbOpreation = new MessageDbOperations(bduss);
            msgDbOpreation.deleteByIds(context, msgIds);
        }

        if (receiver != null) {
            Bundle data = new Bundle();
            // Code 1 always carries the full requested id list, whatever count the server gave, so
            // the receiver gets the same ids when result is 0 or -1.
            data.putStringArray("com.baidu.cloudenterprise.RESULT", msgIds.toArray(new String[msgIds.size()]));
            receiver.send(1, data);
        }
    }

    /**
     * 删除消息.
     *
     * @return 删除的消息条数
     */
    private int deleteNotices() throws RemoteException, IOException {
        int ret = -1;
        if (bduss != null) {
            try {
                NoticeApi nApi = new NoticeApi(bduss, uid, stoken);
                ret = nApi.deleteNotices(msgIds);
            } catch (KeyManagementException | UnrecoverableKeyException | NoSuchAlgorithmException
                    | KeyStoreException | JSONException e) {
                // Key, algorithm and JSON failures are wrapped in IOException so that doWork
                // reports them as a network error.
                throw new IOException(e);
            }
        }
        return ret;
    }
}
