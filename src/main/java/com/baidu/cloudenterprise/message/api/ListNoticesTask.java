/*
 * Fetches one page of messages of a given type from the server and hands it to the receiver as a
 * Parcelable under the RESULT key. doWork calls requestNoticeList, which calls
 * NoticeApi.listNotices with the stored type, start and limit. Remote and I/O failures go to the
 * ResultUtils error senders. A null bean, or one whose mResult is false, is reported as code 2.
 */
package com.baidu.cloudenterprise.message.api;

import android.os.Bundle;

import com.baidu.cloudenterprise.base.api.AbstractCloudJob;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.message.api.model.ListNoticeResultBean;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.json.JSONException;

/**
 * 批量列出消息任务.
 */
public class ListNoticesTask extends AbstractCloudJob {

    /** 消息起始记录. */
    private int start;

    /** 消息大小. */
    private int limit;

    /** 消息类型. */
    private int type;

    /**
     * 创建任务.
     *
     * @param apiParams 业务参数
     * @param type 消息类型.
     * @param start 消息起始记录
     * @param limit 消息大小
     */
    public ListNoticesTask(ApiParams apiParams, int type, int start, int limit) {
        super(apiParams);
        this.type = type;
        this.start = start;
        this.limit = limit;
    }

    @Override
    protected void doWork() {
        ListNoticeResultBean res;
        try {
            // 从服务器请求消息列表
            res = requestNoticeList();
        } catch (RemoteException e) {
            ResultUtils.sendRemoteError(e, receiver);
            return;
        } catch (IOException e) {
            ResultUtils.sendNetworkError(receiver);
            return;
        }
        if (receiver != null) {
            // res is null when bduss is null or when requestNoticeList caught one of the key,
            // algorithm or JSON exceptions.
            if (res != null && res.mResult) {
                Bundle data = new Bundle();
                data.putParcelable("com.baidu.cloudenterprise.RESULT", res);
                receiver.send(1, data);

            } else {
                receiver.send(2, Bundle.EMPTY);
            }
        }
    }

    /**
     * 请求网络获取消息列表.
     *
     * @return 消息列表
     */
    private ListNoticeResultBean requestNoticeList() throws RemoteException, IOException {
        ListNoticeResultBean ret = null;
        if (bduss != null) {
            try {
                NoticeApi nApi = new NoticeApi(bduss, uid, stoken);
                // start is the offset of the first record and limit is the page size. A start of 0
                // makes NoticeApi tell its parser to treat the page as a refresh.
                ret = nApi.listNotices(type, start, limit);

            } catch (KeyManagementException | UnrecoverableKeyException
                    | NoSuchAlgorithmException | KeyStoreException | JSONException e) {
                // ignore
            }
        }
        return ret;
    }
}
