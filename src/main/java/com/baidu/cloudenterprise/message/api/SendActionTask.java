/*
 * Requests a server-supplied action url and passes the response message to the receiver under the
 * RESULT key with code 1. requestSendAction delegates to NoticeApi.sendAction. Remote and I/O
 * failures are reported through ResultUtils, and a null response is reported as code 2.
 */
package com.baidu.cloudenterprise.message.api;

import android.os.Bundle;

import com.baidu.cloudenterprise.base.api.AbstractCloudJob;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.message.api.model.SendActionResponse;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.json.JSONException;

/**
 * 发送操作到服务器的任务.
 */
public class SendActionTask extends AbstractCloudJob {

    /** 操作url，由服务器提供. */
    private String content;

    /**
     * 创建任务.
     *
     * @param apiParams 业务参数
     * @param content 操作url，由服务器提供
     */
    public SendActionTask(ApiParams apiParams, String content) {
        super(apiParams);
        this.content = content;
    }

    @Override
    protected void doWork() {
        SendActionResponse response;
        try {
            response = requestSendAction();
        } catch (RemoteException e) {
            ResultUtils.sendRemoteError(e, receiver);
            return;
        } catch (IOException e) {
            ResultUtils.sendNetworkError(receiver);
            return;
        }
        if (receiver != null) {
            // response is null when bduss is null, when content is null or empty, or when a key,
            // algorithm or JSON exception was caught.
            if (response != null) {
                Bundle data = new Bundle();
                // Only mMsg is forwarded; the rest of the response bean stays in this task.
                data.putString("com.baidu.cloudenterprise.RESULT", response.mMsg);
                receiver.send(1, data);
            } else {
                receiver.send(2, Bundle.EMPTY);
            }
        }

    }

    /**
     * 请求发送消息反馈.
     *
     * @return 消息反馈的响应
     */
    private SendActionResponse requestSendAction() throws RemoteException, IOException {
        SendActionResponse response = null;
        if (bduss != null) {
            try {
                NoticeApi nApi = new NoticeApi(bduss, uid, stoken);
                // content is the full url, not a path, and it is requested without extra
                // parameters.
                response = nApi.sendAction(content);

            } catch (KeyManagementException | UnrecoverableKeyException
                    | NoSuchAlgorithmException | KeyStoreException | JSONException e) {
                // ignore
            }
        }
        return response;
    }

}
