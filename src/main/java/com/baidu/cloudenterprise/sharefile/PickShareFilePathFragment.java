/*
 * Folder picker over share files inside PickFilePathActivity. It loads only directory rows from
 * the share-file content URI through a CursorLoader and fetches server pages through
 * ShareFilePresenter, which calls back onGetShareListFinished. listFiles decides per directory
 * whether to show cached rows, refetch from offset 0, or both. Per-path paging state lives in
 * mPageInfos. mOwnerUk and shareType are set when a directory is opened and reset to owner 0 at
 * the root. initParams must run before listFiles or the paging helpers, since it creates
 * mPageInfos and mNoListPathHistory.
 */
package com.baidu.cloudenterprise.sharefile;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.cloudfile.BaseFileListFragment;
import com.baidu.cloudenterprise.cloudfile.PickFilePathActivity;
import com.baidu.cloudenterprise.cloudfile.model.FileWrapper;
import com.baidu.cloudenterprise.cloudfile.model.FileWrapperCursor;
import com.baidu.cloudenterprise.cloudfile.storage.db.FileUris;
import com.baidu.cloudenterprise.sharefile.model.ShareFileWrapper;
import com.baidu.cloudenterprise.sharefile.storage.db.ShareFileContract.Query;
import com.baidu.cloudenterprise.sharefile.storage.db.ShareFileUris;

import java.util.ArrayList;
import java.util.HashMap;

public class PickShareFilePathFragment extends BaseFileListFragment implements ShareListCallback {
    public static final String TAG = "ShareFileFragment";

    /**
     * Per-path paging cache holding the next start offset and whether more pages exist, keyed by
     * directory path.
     */
    protected HashMap<String, ShareListPage> mPageInfos;
    protected ShareFilePresenter mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new ShareFilePresenter(this);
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
    protected void initTitleBar(View view) {
        mTitleBar = ((BaseActivity) getActivity()).getTitleBar();
    }

    @Override
    protected void initListAdapter() {
        mCursorAdapter = new ShareFileListAdapter(getActivity(), mListView, false);
    }

    @Override
    public void initParams() {
        super.initParams();
        mPermissions.add(2);
        mPermissions.add(3);
        mNoListPathHistory = new ArrayList<String>();
        mPageInfos = new HashMap<String, ShareListPage>();
    }

    /**
     * With no cached page for the current path, paging restarts at offset 0.
     */
    final int getStart() {
        return mPageInfos.containsKey(mCurrentPath) ? mPageInfos.get(mCurrentPath).start : 0;
    }

    private boolean hasMore() {
        return mPageInfos.containsKey(mCurrentPath) ? mPageInfos.get(mCurrentPath).hasMore : false;
    }

    /**
     * Filled in initParams with the values 2 and 3, and sent with every presenter list request.
     */
    public final ArrayList<Integer> mPermissions = new ArrayList<Integer>();

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        /*加载数据库数据*/
        Uri uri = args.getParcelable("extra_uri");
        // The selection keeps only rows with isdir=1, so only folders can be picked. Updates are
        // throttled to at most one every 400 ms.
        CursorLoader cursorLoader = new CursorLoader(getActivity(), uri, Query.FILE_COLUMNS, "isdir=1", null, FileUris.DEFAULT_SORT);
        cursorLoader.setUpdateThrottle(400l);
        return cursorLoader;
    }

    @Override
    protected void updateTitleBar() {
        PickFilePathActivity pickFileActivity = (PickFilePathActivity) getActivity();
        // The selected path is pushed to the activity only while its current index is 1.
        if (pickFileActivity.getCurrentIndex() == 1) {
            pickFileActivity.setSelectedPath(mCurrentPath);
        }
    }

    @Override
    protected void openDir(FileWrapper fileWrapper, String path, String name) {
        //打开uk目录 缓存ownerUk shareType
        mOwnerUk = fileWrapper.getSize();
        shareType = 1;
        super.openDir(fileWrapper, path, name);
    }

    @Override
    public FileWrapper getItem(int index) {
        Cursor cursor = mCursorAdapter.getItem(index);
        FileWrapperCursor<?> fileWrapperCursor =
                new FileWrapperCursor<>(cursor, ShareFileWrapper.INSTANCE);
        return (FileWrapper) fileWrapperCursor.createObject();
    }


    @Override
    public void cancelEditMode() {
        super.cancelEditMode();
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        //默认显示加载更多
        mListView.showLoadMoreFooter();
    }

    @Override
    protected void refreshFiles() {
        mPresenter.refreshShareList(0, mOwnerUk, mPermissions);
    }

    @Override
    protected void updateContentView(boolean empty) {
        super.updateContentView(empty);
        if (empty) {
            mEmptyView.setLoadNoData(R.string.pick_folder_empty, R.drawable.myfile_or_destfolder_empty);
        }
    }

    @Override
    protected void listFiles(String directory, boolean refresh) {
        mEmptyScrollView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        if (mEmptyView != null) {
            mEmptyView.setLoading(R.string.loading);
        }
        // A path recorded in mNoListPathHistory forces one refresh and is then removed, so later
        // visits use the cache.
        if (mNoListPathHistory.contains(directory)) {
            mNoListPathHistory.remove(directory);
            refresh = true;
        }
        directory = validDir(directory);
        if ("/".equals(directory)) {
            // The root lists every owner, so the owner uk resets to 0 before the URI is built.
            mOwnerUk = 0;
        }
        String accountName = AccountManager.getInstance().getUserName();
        mUri = ShareFileUris.ownerDirectoryFilesUri(mOwnerUk, directory, accountName);
        // Cached rows load immediately at the root or when not refreshing. A refresh of a
        // subfolder waits for the server callback to start the loader.
        if (isRootDir() || !refresh) {
            startLoader(mUri, directory);
        }

        boolean outOfDate = refresh;
        if (outOfDate) {
            mIsServerLoadFinish = false;
            // Dropping the cached page for mCurrentPath makes paging restart at offset 0 for the
            // request that follows.
            mPageInfos.remove(mCurrentPath);
            mPresenter.loadShareList(0, mOwnerUk, mPermissions);
        } else {
            mListView.setLoadMoreFinished(hasMore());
        }
        PickFilePathActivity actionMode = (PickFilePathActivity) getActivity();
        // Picking is disabled at the root, since a folder must be opened first.
        boolean enable = !isRootDir();
        actionMode.setBottomButtonEnabled(enable);
    }

    @Override
    protected void initRefreshListener() {
        PickPathPullListener cloudFilePullListener = new PickPathPullListener(this);
        mListView.setOnPullListener(cloudFilePullListener);
    }

    @Override
    public void onGetShareListFinished(String path, boolean hasMore, int start, int total) {
        mIsServerLoadFinish = true;
        // The loader restarts with mCurrentPath, not the callback's path, so results go to
        // whichever folder is now shown.
        startLoader(mUri, mCurrentPath);
        mListView.setLoadMoreFinished(hasMore);
        // 缓存每页
        if (start > 0) {
            mPageInfos.put(path, new ShareListPage(start, hasMore));
        }
    }

    @Override
    protected void initRefreshTimeKey() {
        mListView.setKeyOfRefreshCompleteTime("share_file_pull_to_refresh_time");

    }

    @Override
    public boolean isShareFilePage() {
        return true;
    }
}
