/*
 * Runs the shared-folder list in the pattern of a cached list plus server paging. listFiles picks
 * the URI of the current owner and path, shows cached rows through a CursorLoader, and asks
 * ShareFilePresenter for a page when the path must be fetched. The presenter answers through
 * onGetShareListFinished, which records the paging state and permission per path in mPageInfos and
 * mDirPermissions, then starts the loader for the current path. mFilePermission, set from those
 * answers, drives the header buttons, the edit bar and, together with each row's own permission
 * column, the row popup.
 */
package com.baidu.cloudenterprise.sharefile;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.cloudenterprise.MainActivity;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.cloudfile.EditableFileFragment;
import com.baidu.cloudenterprise.cloudfile.FileDetailInfoActivity;
import com.baidu.cloudenterprise.cloudfile.QuickActionItem;
import com.baidu.cloudenterprise.cloudfile.SearchActivity;
import com.baidu.cloudenterprise.cloudfile.model.FileWrapper;
import com.baidu.cloudenterprise.cloudfile.storage.db.FileUris;
import com.baidu.cloudenterprise.kernel.storage.db.cursor.ObjectCursor;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;
import com.baidu.cloudenterprise.preview.image.ImagePreviewLauncher;
import com.baidu.cloudenterprise.preview.image.ImagePreviewParams;
import com.baidu.cloudenterprise.sharefile.api.ShareFileTasks;
import com.baidu.cloudenterprise.sharefile.model.ShareFileWrapper;
import com.baidu.cloudenterprise.sharefile.storage.db.ShareFileContract;
import com.baidu.cloudenterprise.sharefile.storage.db.ShareFileUris;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.widget.PopupMenuItem;
import com.baidu.cloudenterprise.widget.SingleChoicePopupMenu;
import com.baidu.cloudenterprise.widget.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The shared-folder tab of the main screen: at the root the folders others share with the user,
 * below it their contents, page by page from the server. What the user may do in a folder follows
 * the permission the server reports for it: 1 view and download, 2 also upload and create
 * folders, 3 also edit (move, rename, delete).
 */
public class ShareFileFragment extends EditableFileFragment implements ShareListCallback {

    public static final String TAG = "ShareFileFragment";

    /**
     * The share columns and is_collect (22), which the row popup reads.
     */
    private static final String[] LIST_COLUMNS = {"_id", "fid", "state", "isdir", "file_size",
            "server_ctime", "server_mtime", "client_ctime",
            "client_mtime", "server_path", "share_type",
            "file_name", "file_md5", "file_property",
            "parent_path", "file_category", "owner_uk",
            "owner_name", "operator_uk", "operator_name",
            "permission", "thumbnail", "is_collect"};

    /**
     * Paging state per listed path: the start of the next page and whether more follow. An entry
     * is removed before a refresh, so getStart then returns 0 and paging restarts at the first
     * page.
     */
    protected HashMap<String, ShareListPage> mPageInfos;

    /**
     * The permission the server reported for each path listed.
     */
    private HashMap<String, Integer> mDirPermissions;

    /**
     * The header row above the list with the search, upload and create-folder buttons; null
     * until the list is built.
     */
    protected View mHeaderOperateView;

    /**
     * Created in onCreate with this fragment as its callback; every server listing goes through
     * it.
     */
    private ShareFilePresenter mShareFilePresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShareFilePresenter = new ShareFilePresenter(this);
        initPathHistory();
    }

    /**
     * The list under its own title bar.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutView = inflater.inflate(R.layout.fragment_file_tab, container, false);
        return mLayoutView;
    }

    @Override
    protected void initParams() {
        super.initParams();
        // Paths that listFiles must fetch from the server the next time they are listed, even when
        // refresh is false; each entry is used once.
        mNoListPathHistory = new ArrayList<String>();
        mPageInfos = new HashMap<String, ShareListPage>();
        mDirPermissions = new HashMap<String, Integer>();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // The load-more footer's state is set later from hasMore or from the server answer.
        mListView.showLoadMoreFooter();
        initHeaderView();
    }

    private void initHeaderView() {
        mHeaderOperateView = LayoutInflater.from(getActivity()).inflate(R.layout.cloud_file_list_header,
                mListView, false);
        mHeaderOperateView.findViewById(R.id.button_search).setOnClickListener(new ShareFileSearchClickListener(this));
        mHeaderOperateView.findViewById(R.id.button_upload).setOnClickListener(this);
        mHeaderOperateView.findViewById(R.id.button_create_folder).setOnClickListener(this);
        // The shared list has no sort choice; the loader always orders rows by
        // FileUris.DEFAULT_SORT.
        mHeaderOperateView.findViewById(R.id.button_sort).setVisibility(View.GONE);
        // Not selectable, so a tap on the header row is not treated as a list item.
        mListView.addHeaderView(mHeaderOperateView, null, false);
        // mHeaderOperateView is set by now, so the header matches the folder being shown.
        updateHeaderBar();
    }

    /**
     * The root lists shared folders, where nothing can be added: search only. Below it upload and
     * create folder show where the permission allows them.
     */
    protected void updateHeaderBar() {
        // updateHeaderBar is also called from listFiles and onGetShareListFinished, which can run
        // before initHeaderView has built the header.
        if (mHeaderOperateView == null) {
            return;
        }
        if (isRootDir()) {
            setSecondSingleSearchHeader();
        } else {
            // Permission 2 or 3 shows upload and create folder; 1, or the 0 stored after a failed
            // listing, hides them.
            int visibility = mFilePermission >= 2 ? View.VISIBLE : View.GONE;
            mHeaderOperateView.findViewById(R.id.button_search).setVisibility(View.VISIBLE);
            mHeaderOperateView.findViewById(R.id.button_upload).setVisibility(visibility);
            mHeaderOperateView.findViewById(R.id.button_create_folder).setVisibility(visibility);
        }
    }

    /**
     * The search button alone.
     */
    protected final void setSecondSingleSearchHeader() {
        mHeaderOperateView.findViewById(R.id.button_search).setVisibility(View.VISIBLE);
        mHeaderOperateView.findViewById(R.id.button_upload).setVisibility(View.GONE);
        mHeaderOperateView.findViewById(R.id.button_create_folder).setVisibility(View.GONE);
    }

    @Override
    protected void initListAdapter() {
        mCursorAdapter = new ShareFileListAdapter(getActivity(), mListView, true);
    }

    @Override
    protected void initRefreshListener() {
        mListView.setOnPullListener(new ShareFilePullListener(this));
    }

    @Override
    protected void initRefreshTimeKey() {
        mListView.setKeyOfRefreshCompleteTime("share_file_pull_to_refresh_time");
    }

    @Override
    protected String getTitleName() {
        String title = super.getTitleName();
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.tab_sharefile);
        }
        return title;
    }

    final int getStart() {
        // Returns 0 when no page has been recorded for the current path, for example after a
        // refresh removed its entry.
        return mPageInfos.containsKey(mCurrentPath) ? mPageInfos.get(mCurrentPath).start : 0;
    }

    private boolean hasMore() {
        // False when the current path has no recorded page, so the footer then reports nothing
        // more to load.
        return mPageInfos.containsKey(mCurrentPath) && mPageInfos.get(mCurrentPath).hasMore;
    }

    /**
     * Asks for the page of the current folder at start.
     */
    final void listShareFiles(int start) {
        // The presenter lists the view's current path, not a path passed in; a null permission
        // list means no filter.
        mShareFilePresenter.loadShareFiles(start, mOwnerUk, null);
    }

    @Override
    protected void listFiles(String directory, boolean refresh) {
        // A path reached through the opened path's history is listed once from the server.
        if (mNoListPathHistory.contains(directory)) {
            mNoListPathHistory.remove(directory);
            refresh = true;
        }
        directory = validDir(directory);
        // The root lists every owner's shared folders.
        if ("/".equals(directory)) {
            // Owner uk 0 makes ownerFilesUri cover every owner. Permission 1 keeps the root
            // read-only, whatever the server reports.
            mOwnerUk = 0;
            mFilePermission = 1;
        } else if (mDirPermissions.containsKey(directory)) {
            // Reuses the permission from an earlier answer for this path. Otherwise
            // mFilePermission keeps its previous value until the server answers.
            mFilePermission = mDirPermissions.get(directory);
        }
        updateHeaderBar();
        // The user name goes into the URI's bduss parameter, which selects the account's rows.
        // mUri is also what viewImage pages through.
        mUri = ShareFileUris.ownerFilesUri(mOwnerUk, directory, AccountManager.getInstance().getUserName());
        // The loading state shows only while nothing is listed, so a refresh over visible rows
        // keeps them on screen.
        if (mCursorAdapter.isEmpty()) {
            showEmptyLoading();
        }
        // Cached rows show at once unless a folder below the root is listed again: its rows are
        // replaced when the server answers, and the loader starts then.
        if (isRootDir() || !refresh) {
            startLoader(mUri, directory);
        }
        if (refresh) {
            // Stays false until onGetShareListFinished. The page entry is dropped so the listing
            // asks for start 0.
            mIsServerLoadFinish = false;
            mPageInfos.remove(directory);
            mShareFilePresenter.loadShareList(0, mOwnerUk, null);
        } else {
            // Cache only, so the footer follows the stored page. A path never paged reports
            // hasMore false and shows no more pages.
            mIsServerLoadFinish = true;
            mListView.setLoadMoreFinished(hasMore());
        }
    }

    /**
     * A pull-down refresh lists the current folder again from its first page.
     */
    @Override
    public void refreshFiles() {
        // Uses refreshShareList rather than loadShareList so that the answer ends the
        // pull-to-refresh state.
        mPageInfos.remove(mCurrentPath);
        mShareFilePresenter.refreshShareList(0, mOwnerUk, null);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = args.getParcelable(EXTRA_URI);
        // Rows are read by position in LIST_COLUMNS: 1 fid, 3 isdir, 10 share_type, 14
        // parent_path, 20 permission, 22 is_collect.
        CursorLoader cursorLoader = new CursorLoader(getActivity(), uri, LIST_COLUMNS, null, null,
                FileUris.DEFAULT_SORT);
        // Requeries at most every 400 ms, so a burst of inserted pages does not reload the cursor
        // for each change.
        cursorLoader.setUpdateThrottle(400L);
        return cursorLoader;
    }

    @Override
    public FileWrapper getItem(int position) {
        // Null when the adapter has no row at the position.
        Cursor cursor = mCursorAdapter.getItem(position);
        if (cursor == null) {
            return null;
        }
        // ShareFileWrapper also reads the thumbnail column that FileWrapper does not read.
        return new ObjectCursor<FileWrapper>(cursor, ShareFileWrapper.INSTANCE).createObject();
    }

    /**
     * A folder is listed as its owner's.
     */
    @Override
    protected void openDir(FileWrapper fileWrapper, String path, String name) {
        mOwnerUk = fileWrapper.getSize();
        shareType = 1;
        super.openDir(fileWrapper, path, name);
    }

    @Override
    public void onGetShareListFinished(String path, boolean hasMore, int start, int permission) {
        // Answers can arrive after the screen has closed; nothing is updated then.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Stored even when the path is no longer shown, so a later listFiles of that path reuses
        // its paging and permission.
        mPageInfos.put(path, new ShareListPage(start, hasMore));
        mDirPermissions.put(path, permission);
        // An answer for a folder the user has already left stops here, after it has been recorded.
        if (!TextUtils.equals(path, mCurrentPath)) {
            return;
        }
        mIsServerLoadFinish = true;
        // At the root the reported permission is ignored. A failed listing arrives as permission 0
        // and hides upload and create folder, and disables editing.
        mFilePermission = isRootDir() ? 1 : permission;
        updateHeaderBar();
        mListView.setLoadMoreFinished(hasMore);
        // For a refreshed folder below the root, listFiles skipped the loader; its rows appear
        // from here once the page is stored.
        startLoader(mUri, mCurrentPath);
    }

    @Override
    public boolean isShareFilePage() {
        return true;
    }

    @Override
    public void onButtonSearchClick() {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        // Opens the search screen limited to shared files.
        intent.putExtra(SearchActivity.SEARCH_TYPE, SearchActivity.TYPE_SHARE);
        startActivity(intent);
    }

    /**
     * Leaving edit mode brings the main screen's tabs back.
     */
    @Override
    public void cancelEditMode() {
        super.cancelEditMode();
        // Only a MainActivity host has tabs to restore; other hosts skip this.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showTabs();
        }
    }

    /**
     * Downloading takes files only; deleting and moving need the edit permission below the root.
     */
    @Override
    protected void setEditButtonsEnable(boolean enable) {
        super.setEditButtonsEnable(enable);
        if (enable) {
            boolean hasFolder = false;
            // Column 3 is isdir. The loop stops at the first selected folder.
            for (int position : mSelectedItems) {
                Cursor cursor = mCursorAdapter.getItem(position);
                if (ShareFileContract.isEnabled(cursor.getInt(3))) {
                    hasFolder = true;
                    break;
                }
            }
            // Example: permission 3 in a subfolder, with a file and a folder selected, disables
            // download and enables delete and move. At the root, delete and move are always
            // disabled.
            boolean canEdit = !isRootDir() && mFilePermission >= 3;
            mDownloadButton.setEnabled(!hasFolder);
            mDeleteButton.setEnabled(canEdit);
            mMoveButton.setEnabled(canEdit);
        }
    }

    /**
     * The popup of one row: share, download (files), copy, with the edit permission move, rename
     * and delete, details, and at the root collect or uncollect the shared folder.
     */
    @Override
    protected void showFileSingleChoiceWindow(View anchor) {
        // The row position is stored as the anchor view's tag.
        int position = (Integer) anchor.getTag();
        Cursor cursor = mCursorAdapter.getItem(position);
        boolean isDir = ShareFileContract.isEnabled(cursor.getInt(3));
        // Uses the row's own permission column (20), not the folder's mFilePermission.
        boolean canEdit = !isRootDir() && cursor.getInt(20) >= 3;
        ArrayList<PopupMenuItem> items = new ArrayList<PopupMenuItem>();
        items.add(QuickActionItem.SHARE);
        if (!isDir) {
            items.add(QuickActionItem.DOWNLOAD);
        }
        items.add(QuickActionItem.COPY_TO);
        if (canEdit) {
            items.add(QuickActionItem.MOVE_TO);
            items.add(QuickActionItem.RENAME);
            items.add(QuickActionItem.DELETE);
        }
        items.add(QuickActionItem.DETAIL);
        if (isRootDir()) {
            // Column 22 is is_collect: 1 offers uncollect, any other value offers collect.
            items.add(cursor.getInt(22) == 1 ? QuickActionItem.DEL_COLLECT : QuickActionItem.ADD_COLLECT);
        }
        mSingleChoicePopupMenu = new SingleChoicePopupMenu(getActivity(), items.toArray(new PopupMenuItem[items.size()]));
        mSingleChoicePopupMenu.setPopupWindowItemClickListener(this);
        mSingleChoicePopupMenu.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
        // The dismiss listener gets the anchor so it can act on the row that opened the popup.
        mSingleChoicePopupMenu.setPopupWindowDismissListener(new ShareFilePopupDismissListener(this, anchor));
    }

    @Override
    public void onPopupWindowItemClicked(View view, int position, int itemId) {
        // 11 adds a collect and 12 removes one, as the branches below show. Any other item is
        // handled by the base class.
        if (itemId == 11 || itemId == 12) {
            FileWrapper file = getItem(position);
            // new Handler() binds to the calling thread's looper, so the receiver's toasts run on
            // the thread that clicked.
            ApiParams params = new ApiParams(getActivity(), new CollectResultReceiver(this, new Handler(), itemId == 11));
            if (itemId == 11) {
                ShareFileTasks.startAddCollect(params, file.getId());
            } else {
                ShareFileTasks.startDelCollect(params, file.getId());
            }
        } else {
            super.onPopupWindowItemClicked(view, position, itemId);
        }
    }

    @Override
    protected void showFileDetailInfo(int position) {
        Cursor cursor = mCursorAdapter.getItem(position);
        // Column 1 is fid, 3 isdir, 14 parent_path; column 10 (share_type) is passed below.
        long fileId = cursor.getLong(1);
        boolean isDir = ShareFileContract.isEnabled(cursor.getInt(3));
        String parentPath = cursor.getString(14);
        StatisticsReporter.getInstance().record("share_file_view_file_detail");
        // The flag is true only for a folder directly under "/", which is a shared folder itself.
        FileDetailInfoActivity.startActivity(getActivity(), FileDetailInfoActivity.TYPE_SHARE_FILE,
                "/".equals(parentPath) && isDir, fileId, isDir, cursor.getInt(10), parentPath);
    }

    /**
     * Pages through the images of the folder shown, from the one tapped.
     */
    @Override
    protected void viewImage(int position) {
        // Queries the same mUri with the same sort as the list, so the tapped position indexes the
        // same row in the preview.
        ImagePreviewParams params = new ImagePreviewParams(mUri, ShareFileContract.Query.FILE_COLUMNS,
                FileUris.DEFAULT_SORT, position, 2);
        new ImagePreviewLauncher().open(getActivity(), params);
    }

    /**
     * The answer of a collect (add) or uncollect.
     */
    private static class CollectResultReceiver extends WeakRefResultReceiver<ShareFileFragment> {

        /**
         * Selects the success and failure texts for a collect or an uncollect.
         */
        private final boolean mAdd;

        CollectResultReceiver(ShareFileFragment fragment, Handler handler, boolean add) {
            super(fragment, handler);
            mAdd = add;
        }

        @Override
        protected void onResult(ShareFileFragment fragment, int resultCode, Bundle resultData) {
            // 1 is success. Otherwise a network error, when the bundle reports one, gets its own
            // message before the generic failure text.
            if (resultCode == 1) {
                ToastUtils.showToast(mAdd ? R.string.add_collect_success : R.string.del_collect_success);
            } else if (resultData != null && ResultUtils.hasNetworkError(resultData)) {
                ToastUtils.showToast(R.string.network_exception_message);
            } else {
                ToastUtils.showToast(mAdd ? R.string.add_collect_failed : R.string.del_collect_failed);
            }
        }
    }
}
