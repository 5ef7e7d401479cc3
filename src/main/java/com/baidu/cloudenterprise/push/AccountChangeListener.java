/*
 * Keeps the push binding in step with the account: an account change restarts push for the current
 * user name, and a logout unbinds push from the application context.
 */
package com.baidu.cloudenterprise.push;

import android.content.Context;

import com.baidu.android.pushservice.PushManager;
import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.account.broadcast.AbstractAccountChangeBroadcastReceiver;

public class AccountChangeListener extends AbstractAccountChangeBroadcastReceiver {

    @Override
    protected void onAccountChanged(Context context) {
        String userName = AccountManager.getInstance().getUserName();

        // restartPush resets the bind retry counter before starting, so each account change gets a
        // fresh set of up to three rebinds; an empty user name makes it bind anonymously with the
        // push API key.
        PushHelper.restartPush(BaseApplication.getContext(), userName);
    }

    @Override
    protected void onAccountLogout() {
        // Unbinding is skipped when the application context is not set yet.
        if (BaseApplication.getContext() != null) {
            PushManager.unbind(BaseApplication.getContext());
        }
    }

}
