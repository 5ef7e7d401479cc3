/*
 * Confirm handler for the logout dialog. Confirming records a logout statistic and then logs out
 * through a new AccountLogoutHelper, using the fragment's host activity; cancelling does nothing.
 */
package com.baidu.cloudenterprise.personalcenter;

import com.baidu.cloudenterprise.account.AccountLogoutHelper;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

/** 
 * 用户退出登录
 */
class LogoutDialogListener implements DialogCtrListener {

    final PersonalCenterFragment fragment;

    LogoutDialogListener(PersonalCenterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm() {
        StatisticsReporter.getInstance().record("enterprise_logout");
        AccountLogoutHelper accountHelper = new AccountLogoutHelper();
        // The host activity is read at confirm time, not when the listener is built.
        accountHelper.logout(fragment.getActivity(), true);
    }

    @Override
    public void onCancel() {
        // do nothing 
    }

}
