package com.baidu.cloudenterprise.cloudfile;

import android.os.Bundle;
import android.os.Handler;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.cloudfile.api.FileTaskDispatcher;
import com.baidu.cloudenterprise.cloudfile.api.RefreshResultHelper;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;
import com.baidu.cloudenterprise.widget.ToastUtils;

/**
 * Fills the own cloud-file list of a FileViewCallback from the server: the view's current
 * directory (file/list), or the changes since the last sync (file/diff). The results come back to
 * the view on the main thread.
 */
public class CloudFilePresenter {

    private final FileViewCallback mView;

    public CloudFilePresenter(FileViewCallback view) {
        mView = view;
    }

    /**
     * Lists the view's current directory into the database. A forced listing drops the
     * directory's rows and fetches all its pages; otherwise a listing of the same directory a
     * moment ago is not repeated. The view hears onGetDirectoryFinished.
     */
    public void getDirectory(boolean force) {
        FileTaskDispatcher.enqueueFlagged(new ApiParams(mView.getActivity(),
                new GetDirectoryResultReceiver(this, new Handler(), false)), mView.getCurrentPath(), force);
    }

    /**
     * Fetches the changes since the stored cursor; throttled, a sync that completed a short while
     * ago is not repeated. The view hears onDiffFinished.
     */
    public void diff(boolean throttled) {
        ApiParams params = new ApiParams(mView.getActivity(), new DiffResultReceiver(this, new Handler()));
        if (throttled) {
            FileTaskDispatcher.startThrottledSync(params);
        } else {
            FileTaskDispatcher.startSync(params);
        }
    }

    /**
     * A pull-down refresh: lists the current directory again, forced, and ends the list's
     * refreshing state when the answer comes.
     */
    public void refresh() {
        FileTaskDispatcher.enqueueFlagged(new ApiParams(mView.getActivity(),
                new GetDirectoryResultReceiver(this, new Handler(), true)), mView.getCurrentPath(), true);
    }

    /**
     * Result of a directory listing: 1 the first page is in, 2 failed, 3 a refresh of the
     * directory was already running (RESULT names it).
     */
    private static class GetDirectoryResultReceiver extends WeakRefResultReceiver<CloudFilePresenter> {

        private final boolean mPullRefresh;

        GetDirectoryResultReceiver(CloudFilePresenter presenter, Handler handler, boolean pullRefresh) {
            super(presenter, handler);
            mPullRefresh = pullRefresh;
        }

        @Override
        protected void onResult(CloudFilePresenter presenter, int resultCode, Bundle resultData) {
            if (resultCode == 3 && resultData != null
                    && RefreshResultHelper.isListAction(resultData.getString("com.baidu.cloudenterprise.RESULT"))) {
                ToastUtils.showToast(R.string.is_refreshing_try_later);
            }
            if (mPullRefresh) {
                presenter.mView.setRefreshComplete(resultCode == 1);
            }
            presenter.mView.onGetDirectoryFinished(resultCode, false);
        }
    }

    /**
     * Result of a sync: 1 done, 2 failed.
     */
    private static class DiffResultReceiver extends WeakRefResultReceiver<CloudFilePresenter> {

        DiffResultReceiver(CloudFilePresenter presenter, Handler handler) {
            super(presenter, handler);
        }

        @Override
        protected void onResult(CloudFilePresenter presenter, int resultCode, Bundle resultData) {
            presenter.mView.onDiffFinished(resultCode, resultData);
        }
    }
}
