/*
 * Callbacks a login screen provides so login code can report success with a uid, failure, request
 * errors and loading-dialog state.
 */
package com.baidu.cloudenterprise.account;

import com.baidu.cloudenterprise.base.IBaseView;

public interface ILoginView extends IBaseView {
    void onLoginSuccess(long uid);

    void onLoginFail(boolean cancelTransitionAnim);

    void showError(int errCode, int reqType);

    void showLoadingDialog();

    void dismissLoadingDialog();
}
