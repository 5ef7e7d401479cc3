/*
 * Sends a feedback of the given type to the server and reports the outcome to the receiver. The
 * receiver gets code 1 when requestFeedback returns 0 and code 2 for any other value. Remote and
 * I/O failures go through the ResultUtils error senders instead.
 */
package com.baidu.cloudenterprise.message.api;

import android.os.Bundle;

import com.baidu.cloudenterprise.base.api.AbstractCloudJob;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.json.JSONException;

/**
 * 发送消息反馈的任务.
 */
public class FeedbackTask extends AbstractCloudJob {

    /** 反馈类型. */
    private int type;

    /**
     * 创建反馈任务.
     *
     * @param apiParams 业务参数
     * @param type 反馈类型
     */
    public FeedbackTask(ApiParams apiParams, int type) {
        super(apiParams);
        this.type = type;
    }

    @Override
    protected void doWork() {
        try {
            int result = requestFeedback();
            if (receiver != null) {
                // Any non-zero value counts as failure here, including the -1 that requestFeedback
                // keeps when one of its caught exceptions occurs.
                if (result != 0) {
                    receiver.send(2, Bundle.EMPTY);
                } else {
                    receiver.send(1, Bundle.EMPTY);
                }
            }
        } catch (RemoteException e) {
            e.getMessage();
            ResultUtils.sendRemoteError(e, receiver);
        } catch (IOException e) {
            e.getMessage();
            ResultUtils.sendNetworkError(receiver);
        }
    }

    /**
     * 请求发送消息反馈.
     *
     * @return 反馈结果
     */
    private int requestFeedback() throws RemoteException, IOException {
        // ret stays -1 when a key, algorithm or JSON exception below is caught, so doWork sends
        // code 2. RemoteException and IOException are not caught here and propagate to doWork.
        int ret = -1;
        try {
            NoticeApi nApi = new NoticeApi(bduss, uid, stoken);
            ret = nApi.sendFeedback(type);

        } catch (KeyManagementException e) {
            e.getMessage();
        } catch (UnrecoverableKeyException e) {
            e.getMessage();
        } catch (NoSuchAlgorithmException e) {
            e.getMessage();
        } catch (KeyStoreException e) {
            e.getMessage();
        } catch (JSONException e) {
            e.getMessage();
        }
        return ret;
    }
}
