package com.baidu.cloudenterprise.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.api.AccountTasks;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;
import com.baidu.sapi2.SapiAccountManager;

/**
 * Fetches the enterprise info behind a sign-in: after the sign-in SDK succeeded (login, which
 * stores the account) or for the signed-in user (fetchEnterpriseInfo), and reports the outcome to
 * its view.
 */
public class LoginPresenter {

    private static final String RESULT = "com.baidu.cloudenterprise.RESULT";

    /** The login state enterprise/user/logininfo gives a user who belongs to no enterprise. */
    private static final int STATE_NO_ENTERPRISE = 0;

    private final ILoginView mView;
    private final boolean mSyncUserInfo;

    public LoginPresenter(ILoginView view, boolean syncUserInfo) {
        mView = view;
        mSyncUserInfo = syncUserInfo;
    }

    /**
     * Signs the SDK's session in to the app.
     */
    public void login() {
        SapiAccountManager sapi = SapiAccountManager.getInstance();
        mView.showLoadingDialog();
        AccountTasks.fetchEnterpriseInfo(new ApiParams(mView.getActivity(), new LoginResultReceiver(this),
                sapi.getSession("uid"), sapi.getSession("bduss")), true, mSyncUserInfo);
    }

    /**
     * Refreshes the signed-in user's enterprise info.
     */
    public void fetchEnterpriseInfo() {
        AccountTasks.fetchEnterpriseInfo(new ApiParams(mView.getActivity(), new LoginResultReceiver(this)), false,
                mSyncUserInfo);
    }

    private void onResult(int resultCode, Bundle resultData) {
        mView.dismissLoadingDialog();
        if (resultCode == 1) {
            mView.onLoginSuccess(resultData.getLong(RESULT));
        } else if (resultData.containsKey(ResultUtils.ERROR) && resultData.containsKey(RESULT)
                && resultData.getInt(RESULT) == STATE_NO_ENTERPRISE) {
            mView.showError(R.string.login_error_no_enterprise_title, R.string.login_error_no_enterprise);
        } else if (ResultUtils.hasNetworkError(resultData)) {
            mView.onLoginFail(true);
        } else {
            mView.showError(R.string.login_fail_title, R.string.login_fail_server_error);
        }
    }

    private static class LoginResultReceiver extends WeakRefResultReceiver<LoginPresenter> {

        LoginResultReceiver(LoginPresenter presenter) {
            super(presenter, new Handler(Looper.getMainLooper()));
        }

        @Override
        protected void onResult(LoginPresenter presenter, int resultCode, Bundle resultData) {
            presenter.onResult(resultCode, resultData);
        }
    }
}
