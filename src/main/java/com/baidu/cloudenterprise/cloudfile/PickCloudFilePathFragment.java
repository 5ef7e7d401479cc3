/*
 * Lists only folders in the current user's cloud space, so one can be picked as a destination.
 * onCreate builds a CloudFilePresenter and the path history, and initParams takes the sort rule
 * from preferences and the owner from the account. listFiles starts a cursor loader on a
 * folder-only query for the directory URI. When asked to, it also has the presenter fetch from the
 * server, either as a full listing or as a diff. Presenter callbacks mark the server load as
 * finished and record an error when the status is 2. While its tab is current, title updates push
 * the open path to PickFilePathActivity's label.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.cloudenterprise.CloudApplication;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.cloudfile.model.FileWrapper;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileContract;
import com.baidu.cloudenterprise.cloudfile.storage.db.FileUris;
import com.baidu.cloudenterprise.cloudfile.storage.prefs.DiffPrefs;
import com.baidu.cloudenterprise.cloudfile.storage.prefs.SortRulePrefs;
import com.baidu.cloudenterprise.kernel.storage.db.cursor.ObjectCursor;

/**
 * Lists the user's cloud folders for picking a destination path.
 */

public class PickCloudFilePathFragment extends BaseFileListFragment implements FileViewCallback {

    public static final String TAG = "CloudFileFragment";
    /**
     * Created in onCreate, before listFiles or refreshFiles can call it.
     */
    private CloudFilePresenter mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new CloudFilePresenter(this);
        initPathHistory();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void initView(View root) {
        super.initView(root);
    }


    @Override
    protected void refreshFiles() {
        mPresenter.refresh();
    }


    @Override
    public void initParams() {
        super.initParams();
        mSort = new SortRulePrefs().getSortRule();
        // The owner is taken from the account's getUk(), matching the comparison the
        // activities use to tell own files from shared ones.
        mOwnerUk = AccountManager.getInstance().getUk();
    }


    @Override
    protected void initTitleBar(View root) {
        // Borrows the hosting activity's title bar, which requires that activity to be a
        // BaseActivity.
        mTitleBar = ((BaseActivity) getActivity()).getTitleBar();
    }

    @Override
    protected void initListAdapter() {
        mCursorAdapter = new CloudFileListAdapter(getActivity(), mListView, false);
    }

    @Override
    protected void updateTitleBar() {
        // The unchecked cast means this fragment works only when hosted by PickFilePathActivity.
        PickFilePathActivity activity = ((PickFilePathActivity) getActivity());
        // Only the visible tab writes to the shared path label, so this tab never overwrites the
        // path while the share tab is showing.
        if (activity.getCurrentIndex() == PickFilePathActivity.TAB_CLOUD_FILE) {
            activity.setSelectedPath(mCurrentPath);
        }
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
    }

    @Override
    protected void updateContentView(boolean empty) {
        super.updateContentView(empty);
        if (empty) {
            // When no folder rows come back, the parent's empty view is replaced with a message
            // meant for folder picking.
            mEmptyView.setLoadNoData(R.string.pick_folder_empty, R.drawable.myfile_or_destfolder_empty);
        }
    }

    @Override
    protected void openDir(FileWrapper fileWrapper, String path, String name) {
        // Stores the opened folder's share type before the parent opens it.
        this.shareType = fileWrapper.getShareType();
        super.openDir(fileWrapper, path, name);
    }

    @Override
    protected void listFiles(String dirPath, boolean needRequest) {
        showEmptyLoading();
        dirPath = validDir(dirPath);
        // The URI is scoped to both the directory path and the account's user name.
        mUri = FileUris.buildDirectoryFilesUri(dirPath, AccountManager.getInstance().getUserName());
        Bundle loadArgs = new Bundle();
        loadArgs.putParcelable("extra_uri", mUri);
        // The loader id comes from the path, so each directory has its own loader; initLoader
        // reuses an existing loader with that id rather than restarting it.
        getLoaderManager().initLoader(getLoaderId(dirPath), loadArgs, this);

        if (needRequest) {
            // Cleared here so that onDiffFinished or onGetDirectoryFinished can mark this request
            // as complete.
            mIsServerLoadFinish = false;
            // Uses a diff when the preferences say a diff result exists and a full directory fetch
            // otherwise; both calls pass true.
            if (!DiffPrefs.isDiffResult()) {
                mPresenter.getDirectory(true);
            } else {
                mPresenter.diff(true);
            }

        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void cancelEditMode() {
        super.cancelEditMode();
    }


    @Override
    protected String getTitleName() {
        String title = super.getTitleName();
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.tab_cloudfile);
        }
        return title;
    }

    @Override
    protected void initRefreshTimeKey() {
        mListView.setKeyOfRefreshCompleteTime("pull_to_refresh_time");
    }



    @Override
    public FileWrapper getItem(int i) {
        Cursor cursor = mCursorAdapter.getItem(i);
        // Builds a FileWrapper from the row at position i of the adapter's cursor.
        ObjectCursor<FileWrapper> objectCursor = new ObjectCursor<>(cursor, FileWrapper.EMPTY);
        return objectCursor.createObject();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        Uri uri = bundle.getParcelable("extra_uri");
        String logUri = "uri:" + uri + ", mSort :" + mSort;
        // The selection isdir=1 limits the query to folders, and rows are ordered by the saved
        // sort rule.
        CursorLoader cursorLoader = new CursorLoader(CloudApplication.getContext(),
                uri,
                CloudFileContract.Query.PROJECTION,
                "isdir=1", null,
                mSort);
        // Content changes reload the cursor at most once every 400 ms.
        cursorLoader.setUpdateThrottle(400);
        return cursorLoader;
    }


    @Override
    public boolean isShareFilePage() {
        return false;
    }

    @Override
    public void onDiffFinished(int status, Bundle params) {
        // Callbacks that arrive after the fragment loses its activity, or while that activity is
        // finishing, change nothing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        mLoadDataError = false;
        String resultLog = "onDiffFinished " + status;
        mIsServerLoadFinish = true;
        // Status 2 marks a failed load; any other status leaves the error flag cleared.
        mLoadDataError = status == 2;
    }

    @Override
    public void onGetDirectoryFinished(int status, boolean needRefresh) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        mIsServerLoadFinish = true;
        // If the list is still empty after the server fetch, startLoader is called again with the
        // current URI and path.
        if (mCursorAdapter.isEmpty()) {
            startLoader(mUri, mCurrentPath);
        }
        mLoadDataError = status == 2;
    }
}
