package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.SapiResult;

/**
 * Stand-in for the outside sign-in SDK: told about a stoken request by
 * {@link com.baidu.sapi2.SapiAccountService#getTplStoken}. The results are
 * {@link com.baidu.sapi2.result.GetTplStokenResult}s.
 */
public abstract class GetTplStokenCallback {

    public abstract void onStart();

    public abstract void onSuccess(SapiResult result);

    public abstract void onFailure(SapiResult result);

    public abstract void onFinish();
}
