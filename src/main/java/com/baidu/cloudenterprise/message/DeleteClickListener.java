/*
 * Deletes the notices currently selected in a notice fragment when the bound view is clicked: it
 * sends one delete request for the selection, leaves choice mode, and marks those ids as deleting
 * in the adapter.
 */
package com.baidu.cloudenterprise.message;

import android.view.View;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.message.api.NoticeTasks;

import java.util.ArrayList;

class DeleteClickListener implements View.OnClickListener {
    final BaseNoticeFragment fragment;

    DeleteClickListener(BaseNoticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.mSelectedItems.size() > 0) {
            // A copy of the selection, so the request and the adapter get the same ids even if the
            // selection changes afterwards.
            final ArrayList<String> msgIds = new ArrayList<String>(fragment.mSelectedItems);
            NoticeTasks.deleteNotices(new ApiParams(BaseApplication.getContext(),
                    fragment.mDeleteNoticeResultReceiver), msgIds);
            fragment.setChoiceMode(0);
            fragment.mAdapter.addDeletingMsgs(msgIds);
        }
    }
}
