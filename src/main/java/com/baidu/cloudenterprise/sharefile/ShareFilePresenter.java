package com.baidu.cloudenterprise.sharefile;

import android.os.Bundle;
import android.os.Handler;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;
import com.baidu.cloudenterprise.sharefile.api.ShareFileTasks;
import com.baidu.cloudenterprise.widget.ToastUtils;

import java.util.ArrayList;

/**
 * Fills a shared-folder list of a ShareListCallback from the server (sharefile/getlist), one page
 * at a time, for the view's current path. A page answers with the path it lists, whether more
 * pages follow, the start of the next page and the caller's permission in that folder.
 */
public class ShareFilePresenter {

    private final ShareListCallback mView;

    public ShareFilePresenter(ShareListCallback view) {
        mView = view;
    }

    /**
     * Lists the view's current path from the page at start.
     *
     * @param ownerUk     the owner of the path; 0 at the root, which lists the folders shared with
     *                    the user
     * @param permissions when not null, only folders the user holds one of these permissions on
     */
    public void loadShareList(int start, long ownerUk, ArrayList<Integer> permissions) {
        list(start, ownerUk, permissions, false);
    }

    /**
     * As loadShareList, for a pull-down refresh: the list's refreshing state ends with the answer.
     */
    public void refreshShareList(int start, long ownerUk, ArrayList<Integer> permissions) {
        list(start, ownerUk, permissions, true);
    }

    /**
     * As loadShareList, for the next page at the end of the list.
     */
    public void loadShareFiles(int start, long ownerUk, ArrayList<Integer> permissions) {
        list(start, ownerUk, permissions, false);
    }

    private void list(int start, long ownerUk, ArrayList<Integer> permissions, boolean pullRefresh) {
        ShareFileTasks.startListShareFiles(new ApiParams(mView.getActivity(),
                        new ListShareFilesResultReceiver(this, new Handler(), pullRefresh)),
                mView.getCurrentPath(), start, ownerUk, permissions);
    }

    /**
     * 1: a page is stored, the bundle names it; 2: the listing failed.
     */
    private static class ListShareFilesResultReceiver extends WeakRefResultReceiver<ShareFilePresenter> {

        private final boolean mPullRefresh;

        ListShareFilesResultReceiver(ShareFilePresenter presenter, Handler handler, boolean pullRefresh) {
            super(presenter, handler);
            mPullRefresh = pullRefresh;
        }

        @Override
        protected void onResult(ShareFilePresenter presenter, int resultCode, Bundle resultData) {
            ShareListCallback view = presenter.mView;
            if (view.getActivity() == null || view.getActivity().isFinishing()) {
                return;
            }
            if (resultCode == 1) {
                if (mPullRefresh) {
                    view.setRefreshComplete(true);
                }
                view.onGetShareListFinished(resultData.getString("com.baidu.cloudenterprise.extra.LIST_PATH"),
                        resultData.getBoolean("com.baidu.cloudenterprise.RESULT"),
                        resultData.getInt("com.baidu.cloudenterprise.extra.PAGE_START"),
                        resultData.getInt("com.baidu.cloudenterprise.extra.PARENT_PERMISSION"));
            } else if (resultCode == 2) {
                view.setRefreshComplete(false);
                if (resultData != null && ResultUtils.hasNetworkError(resultData)) {
                    ToastUtils.showToast(R.string.network_exception_message);
                } else {
                    ToastUtils.showToast(R.string.get_share_list_failed);
                }
                // The loading ends as an empty page with nothing more to load and no permission.
                view.onGetShareListFinished(view.getCurrentPath(), false, 0, 0);
            }
        }
    }
}
