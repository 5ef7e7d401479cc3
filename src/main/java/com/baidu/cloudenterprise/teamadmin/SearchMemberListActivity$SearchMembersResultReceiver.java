package com.baidu.cloudenterprise.teamadmin;

import android.os.Bundle;
import android.os.Handler;

import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;

/**
 * Passes search job results to the activity. The base class holds the activity as a weak host, so
 * it can be null here.
 */
class SearchMembersResultReceiver extends WeakRefResultReceiver {

    public SearchMembersResultReceiver(SearchMemberListActivity activity, Handler mHandler) {
        super(activity, mHandler);
    }

    @Override
    protected void onResult(Object host, int resultCode,
                                   Bundle resultData) {
        SearchMemberListActivity activity = (SearchMemberListActivity) host;
        notifyActivity(activity, resultCode);
    }

    protected void notifyActivity(SearchMemberListActivity activity, int resultCode) {
        // Drop results for a collected or finishing activity, so no loader is restarted on a
        // closing screen.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.onSearchMembersFinished(resultCode);
    }
}
