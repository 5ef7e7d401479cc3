/*
 * Upload version of the transfer list page. It supplies the upload layout, the list view id, an
 * UploadListAdapter, and the content URIs and projections for an account's processing, failed and
 * finished upload tasks. It maps operation codes onto UploadTaskManager calls. It enables the
 * title bar's right button only when the list has items, and only while the parent has the upload
 * tab selected. Popup-menu and edit-bar deletes both pass code 105 to startMultiOperate, and
 * operateTask maps 105 to deleting the adapter's selected ids.
 */
package com.baidu.cloudenterprise.transfer;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.notification.NotificationHelper;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.transfer.storage.db.upload.UploadTaskContract;
import com.baidu.cloudenterprise.transfer.task.UploadTaskManager;

/**
 * 上传任务列表页
 */
public class UploadListFragment extends TransferListFragment {

    @Override
    protected void clearStatusBar() {
        // Clears notification 1003 only when NotificationHelper marks uploads as done.
        if (NotificationHelper.getUploadDone()) {
            NotificationHelper.cancelNotification(getContext(), 1003);
        }
    }

    @Override
    protected void showListView() {
        // Returns early while mIsInitViewState is set, leaving the list as it is.
        if (mIsInitViewState) {
            return;
        }

        super.showListView();
        // An empty list shows the empty view and disables the right title button. Otherwise the
        // button is enabled, the empty view is hidden and all groups are expanded. The button is
        // changed only when the parent's current tab is upload.
        if (mTransferList.getExpandableListAdapter().isEmpty()) {
            showEmptyView();
            if (((TransferListTabFragment) getParentFragment()).getCurrentIndex() == TransferListTabFragment.INDEX_UPLOAD_TAB &&
                    mTitleBar != null) {
                mTitleBar.setRightEnable(false);
            }
        } else {
            if (((TransferListTabFragment) getParentFragment()).getCurrentIndex() == TransferListTabFragment.INDEX_UPLOAD_TAB &&
                    mTitleBar != null) {
                mTitleBar.setRightEnable(true);
            }
            hideEmptyView();
            expandAllGroup();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_transfer_list_upload;
    }

    @Override
    protected TransferListAdapter initAdapter(Context context) {
        return new UploadListAdapter(getContext());
    }

    @Override
    protected int getListViewId() {
        return R.id.upload_task_list_view;
    }

    @Override
    protected Uri getFailedTaskUri(String account) {
        return UploadTaskContract.UploadTasks.getFailedUri(account);
    }

    @Override
    protected Uri getFinishedTaskUri(String account) {
        return UploadTaskContract.UploadTasks.getFinishedUri(account, true);
    }

    @Override
    protected Uri getProcessingTaskUri(String account) {
        return UploadTaskContract.UploadTasks.getProcessingUri(account);
    }

    @Override
    protected String[] getProcessingTaskProjection() {
        return UploadTaskContract.UploadTasks.ProcessingQuery.projection;
    }

    @Override
    protected String[] getFailedTaskProjection() {
        return UploadTaskContract.UploadTasks.FailedQuery.projection;
    }

    @Override
    protected String[] getFinishedTaskProjection() {
        return UploadTaskContract.UploadTasks.FinishedQuery.projection;
    }

    public static TransferListFragment createTransferListFragment() {
        UploadListFragment fragment = new UploadListFragment();
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the list on every resume, after the base class resume has run.
        mTransferList.invalidate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Records list type 1 for this page before the base class builds the view.
        saveCurrentTaskListType(1);
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    protected int operateTask(int operateType) {
        // Code 100 asks for the task count, 101 retries failed tasks with an empty id array, 102
        // clears tasks and 105 deletes the selected ids. The code is returned unchanged, including
        // unknown codes.
        UploadTaskManager taskManager = (UploadTaskManager) getService("upload_service");
        switch (operateType) {
            case 100:
                taskManager.getTaskCount();
                break;
            case 101:
                taskManager.retryFailedTasks(new long[0]);
                break;
            case 102:
                taskManager.clearTasks();
                break;
            case 105:
                taskManager.deleteTasks(getCurrentShowTaskAdapter().getSelectedIds());
                break;
            default:
                break;
        }
        return operateType;
    }

    @Override
    protected void showEditToolsBox() {
        super.showEditToolsBox();
    }

    @Override
    public void onFragmentChanged(boolean visible) {
        super.onFragmentChanged(visible);
        // Counted only when the page is becoming visible.
        if (visible) {
            StatisticsReporter.getInstance().record("show_upload_list_times");
        }
    }

    @Override
    public void onPopupWindowItemClicked(View view, int requestCode, int position) {
        // Every popup item starts the same delete operation, whatever the position or request
        // code.
        startMultiOperate(105);
    }

    @Override
    protected void editDelete() {
        // The recorded value is the selected count read after startMultiOperate returns.
        startMultiOperate(105);

        // 统计批量删除上传任务点击
        StatisticsReporter.getInstance().recordWithPriority(
                getCurrentShowTaskAdapter().getSelectedCount(),
                "upload_list_delete_button_click", new String[0]);
    }
}
