package com.baidu.cloudenterprise.cloudfile;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.ErrorCodeHandler;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.cloudfile.api.FileTaskDispatcher;
import com.baidu.cloudenterprise.cloudfile.api.model.ShareUserItemInfo;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;
import com.baidu.cloudenterprise.widget.ToastUtils;
import com.baidu.cloudenterprise.widget.dialog.LoadingDialog;

import java.util.ArrayList;

/**
 * Changes the member of a shared folder that the IShareMemberView operates on
 * (getCurrentOperateItem): gives it another permission (sharefile/modifyuser) or removes it from
 * the share (sharefile/deluser). A loading dialog shows while the server works; the member list
 * is synced again afterwards.
 */
public class ShareMemberOperatePresenter {

    private final IShareMemberView mView;

    private Dialog mLoadingDialog;

    public ShareMemberOperatePresenter(IShareMemberView view) {
        mView = view;
    }

    /**
     * Gives the current member the role (1 view, 2 upload, 3 edit) on the folder fid.
     */
    public void modifyPermission(long fid, int role) {
        ShareUserItemInfo item = mView.getCurrentOperateItem();
        if (item == null) {
            return;
        }
        item.setRole(role);
        ArrayList<ShareUserItemInfo> users = new ArrayList<ShareUserItemInfo>(1);
        users.add(item);
        showLoading(R.string.modify_permission_loading);
        FileTaskDispatcher.enqueueShareCancel(new ApiParams(mView.getActivity(),
                        new ModifyPermissionResultReceiver(this, new Handler())), fid,
                AccountManager.getInstance().getUk(), users);
    }

    /**
     * Removes the current member from the share of the folder fid; share is the folder's share
     * type, which stays as it is.
     */
    public void deletePermission(long fid, int share) {
        ShareUserItemInfo item = mView.getCurrentOperateItem();
        if (item == null) {
            return;
        }
        ArrayList<ShareUserItemInfo> users = new ArrayList<ShareUserItemInfo>(1);
        users.add(item);
        showLoading(R.string.delete_member_loading);
        // Type 0 removes the members given; type 1 with no members ends the share.
        FileTaskDispatcher.enqueueShareToUsers(new ApiParams(mView.getActivity(),
                new DeleteUserResultReceiver(this, new Handler())), fid, 0, share, users);
    }

    private void showLoading(int messageId) {
        dismissLoading();
        mLoadingDialog = LoadingDialog.show(mView.getActivity(), messageId);
    }

    private void dismissLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = null;
    }

    /**
     * A failure toast: the network, a known server error, or the given message.
     */
    private static void showError(Bundle resultData, int messageId) {
        if (resultData != null && ResultUtils.hasNetworkError(resultData)) {
            ToastUtils.showToast(R.string.network_exception_message);
        } else if (resultData == null || !resultData.containsKey(ResultUtils.ERROR)
                || !ErrorCodeHandler.handleErrorCode(resultData.getInt(ResultUtils.ERROR))) {
            ToastUtils.showToast(messageId);
        }
    }

    /**
     * 1: the permission is changed; 2: it is not (a remote or network error may come first).
     */
    private static class ModifyPermissionResultReceiver extends WeakRefResultReceiver<ShareMemberOperatePresenter> {

        private boolean mErrorShown;

        ModifyPermissionResultReceiver(ShareMemberOperatePresenter presenter, Handler handler) {
            super(presenter, handler);
        }

        @Override
        protected void onResult(ShareMemberOperatePresenter presenter, int resultCode, Bundle resultData) {
            presenter.dismissLoading();
            if (resultCode == 1) {
                ToastUtils.showToast(R.string.modify_permission_success);
                presenter.mView.onModifyPermissionSuccess();
            } else if (!mErrorShown) {
                mErrorShown = true;
                showError(resultData, R.string.modify_permission_failed);
            }
        }
    }

    /**
     * 1: the member is removed; 2: it is not (a remote or network error may come first).
     */
    private static class DeleteUserResultReceiver extends WeakRefResultReceiver<ShareMemberOperatePresenter> {

        private boolean mErrorShown;

        DeleteUserResultReceiver(ShareMemberOperatePresenter presenter, Handler handler) {
            super(presenter, handler);
        }

        @Override
        protected void onResult(ShareMemberOperatePresenter presenter, int resultCode, Bundle resultData) {
            presenter.dismissLoading();
            if (resultCode == 1) {
                ToastUtils.showToast(R.string.delete_member_success);
                presenter.mView.onDeleteUserSuccess();
            } else if (!mErrorShown) {
                mErrorShown = true;
                showError(resultData, R.string.delete_member_failed);
            }
        }
    }
}
