/*
 * Retry handler that reloads the member list for the fragment's current parent path and id, but
 * only when the network check succeeds.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.view.View;

import com.baidu.cloudenterprise.base.network.NetworkChecker;

class NetworkRetryClickListener implements View.OnClickListener {
    final TeamMemberListFragment fragment;

    NetworkRetryClickListener(TeamMemberListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        NetworkChecker networkChecker = new NetworkChecker(fragment.getContext());
        // When the check fails, no reload starts and the fragment keeps its current view.
        if (networkChecker.checkNetworkAndNotify()) {
            fragment.showMemberListInPath(fragment.mCurrentParentPath, fragment.mCurrentParentId);
        }
    }
}
