/*
 * Receives the asynchronous result of a SAPI tpl stoken request: success stores the token for the
 * passport tpl in AccountManager, and both outcomes count down the latch that a blocking
 * StokenHelper waits on.
 */
package com.baidu.cloudenterprise.base.api;

import android.text.TextUtils;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.network.ServerUrls;
import com.baidu.sapi2.callback.GetTplStokenCallback;
import com.baidu.sapi2.result.GetTplStokenResult;
import com.baidu.sapi2.result.SapiResult;

import java.util.concurrent.CountDownLatch;

/**
 * 获取tpl stoken的回调，结束时释放等待的latch
 */
class TplStokenCallback extends GetTplStokenCallback{
    private final CountDownLatch latch;

    @Override
    public void onFailure(SapiResult result) {
        // The cast throws ClassCastException for any other result type, before the latch is
        // released.
        onTokenFailed((GetTplStokenResult) result);
    }

    @Override
    public void onSuccess(SapiResult result) {
        onTokenReceived((GetTplStokenResult)result);
    }

    TplStokenCallback(CountDownLatch latch) {
        this.latch = latch;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFinish() {

    }

    public void onTokenReceived(GetTplStokenResult result) {
        String tpl = ServerUrls.getPassportTpl();
        // With an empty tpl name nothing is stored, but the latch is still released so the waiter
        // is not held for the full minute.
        if (!TextUtils.isEmpty(tpl)) {
            String stoken = result.tplStokenMap.get(tpl);
            AccountManager.getInstance().setTempKey(stoken);
        }
        String msg = "获取SToken成功:" + tpl;
        if (latch != null) {
            latch.countDown();
        }
    }
    public void onTokenFailed(GetTplStokenResult result) {
        String msg = "获取SToken失败:" + result.failureType;
        if (latch != null) {
            latch.countDown();
        }
    }
}
