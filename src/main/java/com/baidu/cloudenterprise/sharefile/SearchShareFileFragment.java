/*
 * Shows the share-file search results, sends remote search queries and handles taps on result
 * rows. onCreateLoader reads rows from a per-user search URI into the adapter, and most handlers
 * read fixed column indexes from the adapter's cursor at the tapped position. Rows whose column 23
 * is non-empty are checked with hasPrivilege before the popup action or image preview runs; the
 * check gets a listener that holds the same arguments. Popup clicks pass from the three-argument
 * handler to the four-argument one, which sends everything except one item id back to the
 * superclass.
 */
package com.baidu.cloudenterprise.sharefile;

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
import com.baidu.cloudenterprise.cloudfile.FileDetailInfoActivity;
import com.baidu.cloudenterprise.cloudfile.OpenFileActivity;
import com.baidu.cloudenterprise.cloudfile.SearchFragment;
import com.baidu.cloudenterprise.cloudfile.QuickActionItem;
import com.baidu.cloudenterprise.cloudfile.api.FileTaskDispatcher;
import com.baidu.cloudenterprise.cloudfile.model.FileWrapper;
import com.baidu.cloudenterprise.cloudfile.model.FileWrapperCursor;
import com.baidu.cloudenterprise.cloudfile.model.ViewModes;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileContract;
import com.baidu.cloudenterprise.preview.image.ImagePreviewLauncher;
import com.baidu.cloudenterprise.preview.image.ImagePreviewParams;
import com.baidu.cloudenterprise.sharefile.model.ShareFileWrapper;
import com.baidu.cloudenterprise.sharefile.storage.db.SearchUris;
import com.baidu.cloudenterprise.sharefile.storage.db.ShareFileContract;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.widget.PopupMenuItem;
import com.baidu.cloudenterprise.widget.SingleChoicePopupMenu;

/**
 * Search fragment in share file page.
 */
public class SearchShareFileFragment extends SearchFragment {
    private static final String TAG = "ShareFileSearchFragment";

    @Override
    protected void initView(View view) {
        // The superclass sets up the views first; this search then hides the delete and move
        // buttons and shows its own hint.
        super.initView(view);
        mDeleteButton.setVisibility(View.GONE);
        mMoveButton.setVisibility(View.GONE);
        mSearchBox.setHint(R.string.search_share_file_hint_text);
    }

    @Override
    protected void initListAdapter() {
        mCursorAdapter = new SearchShareFileListAdapter(getActivity(), mListView);
    }

    @Override
    public FileWrapper getItem(int position) {
        Cursor cursor = mCursorAdapter.getItem(position);
        // The adapter's cursor is wrapped so that ShareFileWrapper builds the result object from
        // the cursor's current row.
        FileWrapperCursor<ShareFileWrapper> shareFileCursor = new FileWrapperCursor<ShareFileWrapper>(
                cursor, ShareFileWrapper.INSTANCE);
        return (FileWrapper) shareFileCursor.createObject();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The URI is built from the current user name, so each account reads its own search rows.
        mUri = SearchUris.searchUri(AccountManager.getInstance().getUserName());
        CursorLoader cursorLoader = new CursorLoader(CloudApplication.getInstance(), mUri,
                ShareFileContract.Query.SEARCH_COLUMNS, null, null, null);
        // When the content changes, CursorLoader reloads at most once every 400 ms.
        cursorLoader.setUpdateThrottle(400L);
        return cursorLoader;
    }

    @Override
    protected void searchFile(String querySql, int startPage, String searchWord, int offset) {
        // Results go to mSearchResultReceiver, and the list view mode is always requested here.
        FileTaskDispatcher.enqueueRemoteQuery(new ApiParams(getActivity(), mSearchResultReceiver),
                querySql, startPage, ViewModes.LIST, searchWord, offset);
    }

    @Override
    protected void setHighlightText(String keyword) {
        ((SearchShareFileListAdapter)mCursorAdapter).setHighlightText(mQueryWord);
    }

    @Override
    protected void showFileSingleChoiceWindow(View anchorView) {
        super.showFileSingleChoiceWindow(anchorView);
        // The anchor view's tag holds the list position of the tapped row.
        int clickPos = (Integer) anchorView.getTag();
        Cursor cursor = mCursorAdapter.getItem(clickPos);
        PopupMenuItem[] items;
        // Directory rows get four actions and no DOWNLOAD; every other row gets five.
        if (CloudFileContract.isDirectoryType(cursor.getInt(3))) {
            items = new PopupMenuItem[] { QuickActionItem.SHARE, QuickActionItem.COPY_TO,
                    QuickActionItem.VIEW_DIR, QuickActionItem.DETAIL };
        } else {
            items = new PopupMenuItem[] { QuickActionItem.SHARE, QuickActionItem.DOWNLOAD,
                    QuickActionItem.COPY_TO, QuickActionItem.VIEW_DIR, QuickActionItem.DETAIL };
        }
        mSingleChoicePopupMenu = new SingleChoicePopupMenu(getActivity(), items);
        mSingleChoicePopupMenu.setPopupWindowItemClickListener(this);
        mSingleChoicePopupMenu.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
        // The dismiss listener is set after the popup is shown and keeps a reference to the anchor
        // view.
        mSingleChoicePopupMenu.setPopupWindowDismissListener(new SearchPopupDismissListener(this,
                anchorView));
    }

    @Override
    public void openDir(FileWrapper wrapper, String path, String name) {
        mOwnerUk = wrapper.getSize();
        OpenFileActivity.startActivity(getActivity(), path, mOwnerUk);
    }
    
    @Override
    public void onPopupWindowItemClicked(View anchorView, int position, int itemId,
            Cursor cursor) {
        if (itemId == 8) { // view file dir
            // Column 16 is passed as the folder id and column 14 as the path of the opened folder.
            long folderId = cursor.getLong(16);
            String folderPath = cursor.getString(14);
            OpenFileActivity.startActivity(getActivity(), folderPath, folderId);
        } else {
            // This calls the superclass's three-argument handler directly, because this class's
            // override would call back into this method and loop.
            super.onPopupWindowItemClicked(anchorView, position, itemId);
        }
    }

    @Override
    public void onPopupWindowItemClicked(View anchorView, int clickListItemPosition, int itemId) {
        Cursor cursor = mCursorAdapter.getItem(clickListItemPosition);
        int fileType = cursor.getInt(15);
        String ownerName = cursor.getString(23);
        // Rows with type 3 and a non-empty abstract run the action only when hasPrivilege
        // returns true. The listener is built with the same view, position, item id and cursor.
        if (fileType == 3
                && !TextUtils.isEmpty(ownerName)) {
            if (hasPrivilege(new SearchPopupItemListener(this, anchorView,
                    clickListItemPosition, itemId, cursor))) {
                onPopupWindowItemClicked(anchorView, clickListItemPosition, itemId, cursor);
            }
        } else {
            onPopupWindowItemClicked(anchorView, clickListItemPosition, itemId, cursor);
        }
    }

    @Override
    protected void showFileDetailInfo(int selectIndex) {
        Cursor cursor = mCursorAdapter.getItem(selectIndex);
        long fileId = cursor.getLong(1);
        int fileType = cursor.getInt(3);
        boolean isEnable = ShareFileContract.isEnabled(fileType);
        int viewMode = cursor.getInt(10);
        String path = cursor.getString(14);
        // isDirRoot is true only when both hold. For example, path "/" with an enabled type gives
        // true, while path "/a" gives false.
        boolean isDirRoot = "/".equals(path) && isEnable;
        StatisticsReporter.getInstance().record("share_file_view_file_detail");
        // The path and view mode come from columns 14 and 10, and the id and type from columns 1
        // and 3.
        FileDetailInfoActivity.startActivity(getActivity(), 2,
                isDirRoot, fileId, isEnable, viewMode, path);
    }

    @Override
    protected void viewImage(int clickIndex) {
        SearchImageListener searchImageListener = new SearchImageListener(this, clickIndex);
        // A row with an empty column 23 opens right away; otherwise the preview opens only when
        // hasPrivilege returns true.
        if (TextUtils.isEmpty(mCursorAdapter.getItem(clickIndex).getString(23))
                || (hasPrivilege(searchImageListener))) {
            viewSearchImage(clickIndex);
        }
    }

    @Override
    protected void viewSearchImage(int clickIndex) {
        long curImgId = mCursorAdapter.getItem(clickIndex).getLong(1);
        String selection = null;
        // When computeStatus() is 0, the preview shows only rows whose search_abstract is NULL.
        if (AccountManager.getInstance().getEnterpriseInfo().computeStatus() == 0) {
            selection = "search_abstract IS NULL";
        }
        ImagePreviewParams imgParams = new ImagePreviewParams(mUri, ShareFileContract.Query.FILE_COLUMNS,
                selection, null, null, clickIndex, 2);
        // That filtered set can hold a different list of rows from the one shown, so the tapped
        // row's id is passed as well as its index.
        if (!TextUtils.isEmpty(selection)) {
            imgParams.targetFileId = curImgId;
        }
        new ImagePreviewLauncher().open(getActivity(), imgParams);
    }
    
    @Override
    protected void setEditButtonsEnable(boolean enable) {
        super.setEditButtonsEnable(enable);
        if (enable) {
            boolean isEnableExist = false;
            // The loop stops at the first selected row whose type passes isEnabled. For example,
            // if positions {0, 2} are selected and row 2 is enabled, downloading is disabled.
            for (int position : mSelectedItems) {
                Cursor cursor = mCursorAdapter.getItem(position);
                int fileType = cursor.getInt(3);
                if (ShareFileContract.isEnabled(fileType)) {
                    isEnableExist = true;
                    break;
                }
            }
            // This runs only when enable is true; the superclass call above has already set the
            // buttons for the disabled case.
            mDownloadButton.setEnabled(!isEnableExist);
        }
    }
    
    @Override
    public boolean isShareFilePage() {
        return true;
    }
}
