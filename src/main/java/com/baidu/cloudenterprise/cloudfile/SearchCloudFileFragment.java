/*
 * Specialises the generic search fragment for cloud files. It loads results through a CursorLoader
 * on the current user's search URI and sends remote queries to FileTaskDispatcher tagged
 * ViewModes.CLOUD_FILE, with mSearchResultReceiver as the receiver. Row actions read the adapter's
 * cursor by column index. Some rows carry a non-empty abstract in column 21. Popup actions on such
 * rows with view mode 3 must first pass hasPrivilege, and so must image viewing on any such row.
 * Each of these checks gets a callback that holds the pending action's arguments.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.baidu.cloudenterprise.CloudApplication;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.cloudfile.api.FileTaskDispatcher;
import com.baidu.cloudenterprise.cloudfile.model.FileWrapper;
import com.baidu.cloudenterprise.cloudfile.model.ViewModes;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileContract;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileContract.Query;
import com.baidu.cloudenterprise.cloudfile.storage.db.SearchUris;
import com.baidu.cloudenterprise.kernel.storage.db.cursor.ObjectCursor;
import com.baidu.cloudenterprise.preview.image.ImagePreviewLauncher;
import com.baidu.cloudenterprise.preview.image.ImagePreviewParams;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.widget.PopupMenuItem;
import com.baidu.cloudenterprise.widget.SingleChoicePopupMenu;

public class SearchCloudFileFragment extends SearchFragment {
    private static final String TAG = "SearchCloudFileFragment";

    @Override
    protected void initView(View view) {
        super.initView(view);
        mSearchBox.setHint(R.string.search_cloud_file_hint_text);
    }

    @Override
    protected void initListAdapter() {
        mCursorAdapter = new SearchCloudFileListAdapter(getActivity(), mListView);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // mUri is rebuilt from the user name on every loader creation, and viewSearchImage later
        // reuses it to query the preview.
        mUri = SearchUris.getSearchUri(AccountManager.getInstance().getUserName());
        String message = "uri:" + mUri;
        CursorLoader cursorLoader = new CursorLoader(CloudApplication.getInstance(), mUri, Query.SEARCH_PROJECTION, null, null, null);
        // Content changes are delivered to the list at most once every 400 ms, so a burst of
        // inserted results causes fewer requeries.
        cursorLoader.setUpdateThrottle(400);
        return cursorLoader;
    }

    @Override
    protected void showFileSingleChoiceWindow(View view) {
        super.showFileSingleChoiceWindow(view);
        // The order of this array is the order the entries appear in the popup.
        PopupMenuItem[] items = {
                QuickActionItem.SHARE, QuickActionItem.DOWNLOAD, QuickActionItem.COPY_TO, QuickActionItem.MOVE_TO, QuickActionItem.RENAME,
                QuickActionItem.VIEW_DIR, QuickActionItem.DELETE, QuickActionItem.DETAIL
        };
        mSingleChoicePopupMenu = new SingleChoicePopupMenu(getActivity(), items);
        mSingleChoicePopupMenu.setPopupWindowItemClickListener(this);
        mSingleChoicePopupMenu.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
        // The dismiss listener is attached after the menu is shown and keeps the fragment and the
        // anchor view.
        mSingleChoicePopupMenu.setPopupWindowDismissListener(new SinglePopupMenuDismissListener(this, view));
    }

    @Override
    protected void setHighlightText(String text) {
        ((SearchCloudFileListAdapter) mCursorAdapter).setHighlightText(mQueryWord);
    }

    @Override
    public FileWrapper getItem(int position) {
        Cursor cursor = mCursorAdapter.getItem(position);
        // getItem has already moved the cursor to the row, so the wrapper is built from that row's
        // columns.
        FileWrapper wrapper = new ObjectCursor<FileWrapper>(cursor, FileWrapper.EMPTY).createObject();
        return wrapper;
    }

    @Override
    protected void searchFile(String query, int page, String fileName, int needabstract) {
        FileTaskDispatcher.enqueueRemoteQuery(new ApiParams(getActivity(), mSearchResultReceiver), query, page, ViewModes.CLOUD_FILE, fileName, needabstract);
    }

    @Override
    public void openDir(FileWrapper wrapper, String path, String name) {
        // The wrapper and name are ignored, and the directory opens with the fragment-wide
        // mOwnerUk rather than a per-row owner.
        OpenFileActivity.startActivity(getActivity(), path, mOwnerUk);
    }

    @Override
    protected void onPopupWindowItemClicked(View view, int position, int itemId, Cursor cursor) {
        // 打开文件所在目录
        if (itemId == 8) {
            // The owner and path are read from the clicked row (columns 16 and 14), unlike
            // openDir, which uses mOwnerUk.
            long ownUk = cursor.getLong(16);
            String path = cursor.getString(14);
            OpenFileActivity.startActivity(getActivity(), path, ownUk);
        } else {
            // This calls the base three-argument handler directly, because this class overrides
            // that method to call back into this one, and going through the override would loop.
            super.onPopupWindowItemClicked(view, position, itemId);
        }
    }

    @Override
    public void onPopupWindowItemClicked(View view, int position, int itemId) {
        Cursor cursor = mCursorAdapter.getItem(position);
        int viewMode = cursor.getInt(15);
        String abstracts = cursor.getString(21);
        // Both conditions must hold before the privilege check runs. A row with view mode 3 but an
        // empty abstract goes straight to the action.
        if (viewMode == 3 && !TextUtils.isEmpty(abstracts)) {
            // The callback keeps the view, position, item id and cursor of this click. When
            // hasPrivilege returns false, the action does not run here.
            boolean hasPrivilege = hasPrivilege(new PopupItemClickCallback(this, view, position, itemId, cursor));
            if (!hasPrivilege) {
                return;
            }
        }
        onPopupWindowItemClicked(view, position, itemId, cursor);
    }

    @Override
    protected void showFileDetailInfo(int position) {
        Cursor cursor = mCursorAdapter.getItem(position);
        long fsid = cursor.getLong(1);
        int viewMode = cursor.getInt(10);
        int fileType = cursor.getInt(3);
        boolean isDir = CloudFileContract.isDirectoryType(fileType);
        String path = cursor.getString(14);
        // The path must be exactly "/", the row must be a directory, and the view mode must be 1
        // or 3. A directory at "/" with mode 1 gives true; a plain file at "/" gives false.
        boolean isRoot = "/".equals(path) && isDir
                && (viewMode == 1 || viewMode == 3);
        //埋点：查看文件详情
        StatisticsReporter.getInstance().record("cloud_file_view_file_detail");
        FileDetailInfoActivity.startActivity(getActivity(), 3, isRoot, fsid, isDir, viewMode, path);
    }

    @Override
    protected void viewImage(int position) {
        ViewSearchImageCallback callback = new ViewSearchImageCallback(this, position);
        Cursor cursor = mCursorAdapter.getItem(position);
        String abstracts = cursor.getString(21);
        // Short-circuit: a row with no abstract opens at once without asking hasPrivilege.
        // Otherwise the result of hasPrivilege decides, with the callback holding the position.
        if (TextUtils.isEmpty(abstracts) || hasPrivilege(callback)) {
            viewSearchImage(position);
        }
    }

    @Override
    protected void viewSearchImage(int position) {
        Cursor cursor = mCursorAdapter.getItem(position);
        long fsid = cursor.getLong(1);
        String selection = null;
        // 摘要模式为0时只预览没有摘要的图片
        if (AccountManager.getInstance().getEnterpriseInfo().computeStatus() == 0) {
            // The preview query then keeps only rows whose search_abstract column is null.
            selection = "search_abstract IS NULL";
        }
        // The preview queries mUri again with Query.PROJECTION and the optional filter, starting
        // from the clicked adapter position.
        ImagePreviewParams params = new ImagePreviewParams(mUri, Query.PROJECTION, selection, null, null, position, 1);
        if (!TextUtils.isEmpty(selection)) {
            // The position counts rows that the filter may drop, so the clicked file is also
            // identified by its fsid.
            params.targetFileId = fsid;
        }
        ImagePreviewLauncher launcher = new ImagePreviewLauncher();
        launcher.open(getActivity(), params);
    }

    @Override
    public boolean isShareFilePage() {
        // false marks this page as the cloud-file search rather than the share-file search.
        return false;
    }
}
