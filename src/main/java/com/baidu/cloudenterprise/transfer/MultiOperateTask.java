package com.baidu.cloudenterprise.transfer;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.kernel.net.AsyncJob;
import com.baidu.cloudenterprise.widget.ToastUtils;

class MultiOperateTask extends AsyncJob<Integer,Void,Integer> {

    final TransferListFragment fragment;

    MultiOperateTask(TransferListFragment transferListFragment) {
        this.fragment = transferListFragment;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        String dialogTitle = fragment.getContext().getString(R.string.waiting);
        fragment.showDialog(null,dialogTitle);
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        // Precondition: execute must get at least one Integer, since only params[0] is read.
        return fragment.operateTask(params[0]);
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // Any other result sets mInOperating and returns early, skipping the reloads, the toast
        // and the dismissal below.
        if (result != 105 && result != 106) {
            fragment.mInOperating = true;
            return ;
        }
        // All three loaders restart so that each task list reloads before the list view is shown
        // again and the selection is cleared.
        fragment.getLoaderManager().getLoader(fragment.mFailedTaskLoaderId).startLoading();
        fragment.getLoaderManager().getLoader(fragment.mFinishedTaskLoaderId).startLoading();
        fragment.getLoaderManager().getLoader(fragment.mProcessingTaskLoaderId).startLoading();
        fragment.showListView();
        fragment.getCurrentShowTaskAdapter().clearSelection();
        fragment.onCancelClick();
        ToastUtils.showToast(fragment.getContext(), R.string.delete_success);
        fragment.dismissDialog();
    }
}
