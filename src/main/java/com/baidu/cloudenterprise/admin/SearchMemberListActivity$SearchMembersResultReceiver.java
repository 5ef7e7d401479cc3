/*
 * Passes the search request's result code to the activity's onSearchMembersFinished, which reloads
 * the list. The bundle is unused, and nothing happens while the activity is null or finishing.
 */
package com.baidu.cloudenterprise.admin;

import android.os.Bundle;
import android.os.Handler;

import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;

class SearchMemberListActivity$SearchMembersResultReceiver extends WeakRefResultReceiver<SearchMemberListActivity> {

    public SearchMemberListActivity$SearchMembersResultReceiver(SearchMemberListActivity context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected void a(SearchMemberListActivity context, int resultCode, Bundle resultData) {
        if (context == null || context.isFinishing()) {
            return;
        }
        context.onSearchMembersFinished(resultCode);
    }
}
