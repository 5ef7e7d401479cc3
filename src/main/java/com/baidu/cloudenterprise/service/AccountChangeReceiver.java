/*
 * Relays account broadcasts to the owning CloudService: a changed account re-runs its account
 * service setup, and logout tears down the per-account managers.
 */
package com.baidu.cloudenterprise.service;

import android.content.Context;

import com.baidu.cloudenterprise.account.broadcast.AbstractAccountChangeBroadcastReceiver;

class AccountChangeReceiver extends AbstractAccountChangeBroadcastReceiver {

    final CloudService service;

    AccountChangeReceiver(CloudService service) {
        this.service = service;
    }

    @Override
    protected void onAccountChanged(Context context) {
        service.initAccountServices();
    }

    @Override
    protected void onAccountLogout() {
        // Nulling these makes the network and storage listeners count no transfers until
        // initAccountServices runs again.
        service.downloadTaskManager = null;
        service.uploadTaskManager = null;
        service.releaseProbationaryManager();
    }
}
