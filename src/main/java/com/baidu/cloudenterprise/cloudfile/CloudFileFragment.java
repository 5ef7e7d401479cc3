package com.baidu.cloudenterprise.cloudfile;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.cloudenterprise.CloudApplication;
import com.baidu.cloudenterprise.MainActivity;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.cloudfile.model.FileWrapper;
import com.baidu.cloudenterprise.cloudfile.model.ViewModes;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileContract;
import com.baidu.cloudenterprise.cloudfile.storage.db.FileUris;
import com.baidu.cloudenterprise.cloudfile.storage.prefs.DiffPrefs;
import com.baidu.cloudenterprise.cloudfile.storage.prefs.SortRulePrefs;
import com.baidu.cloudenterprise.kernel.storage.db.cursor.ObjectCursor;
import com.baidu.cloudenterprise.preview.image.ImagePreviewLauncher;
import com.baidu.cloudenterprise.preview.image.ImagePreviewParams;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.widget.PopupMenu;
import com.baidu.cloudenterprise.widget.PopupMenuItem;
import com.baidu.cloudenterprise.widget.PopupMenuItem2;
import com.baidu.cloudenterprise.widget.SingleChoicePopupMenu;

/**
 * The cloud-file tab of the main screen: the user's own files, folder by folder. Rows come from
 * the cloud-file provider, which a directory listing or a sync fills; a header above the list
 * offers search, sort, upload and create folder, and each row's action button opens the single
 * item popup.
 */
public class CloudFileFragment extends EditableFileFragment implements FileViewCallback {

    public static final String TAG = "CloudFileFragment";

    /**
     * Whether every listing asks the server for the whole directory again, even while a sync
     * keeps the database up to date.
     */
    protected boolean mForceRefresh;

    /**
     * The header row above the list with the search, sort, upload and create-folder buttons;
     * null until the list is built.
     */
    protected View mHeaderOperateView;

    /**
     * The sort menu while it is open.
     */
    PopupMenu mSortPopupMenu;

    private CloudFilePresenter mCloudFilePresenter;

    private CloudFileCursorPreloader mPreloader;

    /**
     * The preloaded rows the list shows until the loader's first cursor replaces them.
     */
    private Cursor mPreloadedCursor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCloudFilePresenter = new CloudFilePresenter(this);
        initPathHistory();
        mPreloader = new CloudFileCursorPreloader(CloudApplication.getContext());
        mPreloader.startLoading();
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
        mSort = new SortRulePrefs().getSortRule();
        mOwnerUk = AccountManager.getInstance().getUk();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        initHeaderView();
        initCache();
    }

    private void initHeaderView() {
        mHeaderOperateView = LayoutInflater.from(getActivity()).inflate(R.layout.cloud_file_list_header,
                mListView, false);
        mHeaderOperateView.findViewById(R.id.button_search).setOnClickListener(this);
        mHeaderOperateView.findViewById(R.id.button_sort).setOnClickListener(this);
        mHeaderOperateView.findViewById(R.id.button_upload).setOnClickListener(this);
        mHeaderOperateView.findViewById(R.id.button_create_folder).setOnClickListener(this);
        mListView.addHeaderView(mHeaderOperateView, null, false);
        updateHeaderBar();
    }

    /**
     * Shows the root rows the preloader read at start, until the loader's first cursor comes.
     */
    protected void initCache() {
        ObjectCursor<FileWrapper> cursor = mPreloader.takeCachedCursor();
        if (cursor == null) {
            return;
        }
        if (isRootDir() && mCursorAdapter.isEmpty()) {
            refreshAdapter(cursor);
            mPreloadedCursor = cursor;
        } else {
            cursor.close();
        }
    }

    /**
     * Fits the header to the folder shown: every button at the root, the folder buttons below it.
     */
    protected void updateHeaderBar() {
        if (mHeaderOperateView == null) {
            return;
        }
        if (isRootDir()) {
            setFirstOperateHeader();
        } else {
            setSecondOperateHeader();
        }
    }

    /**
     * Search, sort, upload and create folder.
     */
    protected final void setFirstOperateHeader() {
        mHeaderOperateView.findViewById(R.id.button_search).setVisibility(View.VISIBLE);
        mHeaderOperateView.findViewById(R.id.button_sort).setVisibility(View.VISIBLE);
        mHeaderOperateView.findViewById(R.id.button_upload).setVisibility(View.VISIBLE);
        mHeaderOperateView.findViewById(R.id.button_create_folder).setVisibility(View.VISIBLE);
    }

    /**
     * Sort, upload and create folder, without the search of the whole drive.
     */
    protected final void setSecondOperateHeader() {
        mHeaderOperateView.findViewById(R.id.button_search).setVisibility(View.GONE);
        mHeaderOperateView.findViewById(R.id.button_sort).setVisibility(View.VISIBLE);
        mHeaderOperateView.findViewById(R.id.button_upload).setVisibility(View.VISIBLE);
        mHeaderOperateView.findViewById(R.id.button_create_folder).setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListAdapter() {
        mCursorAdapter = new CloudFileListAdapter(getActivity(), mListView, true);
    }

    @Override
    protected void initRefreshTimeKey() {
        mListView.setKeyOfRefreshCompleteTime("pull_to_refresh_time");
    }

    @Override
    protected String getTitleName() {
        String title = super.getTitleName();
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.tab_cloudfile);
        }
        return title;
    }

    /**
     * Shows the directory's rows at once and asks the server: the directory itself before the
     * first complete sync (or always, when forced), else the changes since the last sync.
     */
    @Override
    protected void listFiles(String dir, boolean needRequest) {
        dir = validDir(dir);
        mUri = FileUris.buildDirectoryFilesUri(dir, AccountManager.getInstance().getUserName());
        if (mCursorAdapter.isEmpty()) {
            showEmptyLoading();
        }
        startLoader(mUri, dir);
        updateHeaderBar();
        if (needRequest) {
            mIsServerLoadFinish = false;
            if (mForceRefresh || !DiffPrefs.isDiffResult()) {
                mCloudFilePresenter.getDirectory(mForceRefresh);
            } else {
                mCloudFilePresenter.diff(true);
            }
        } else {
            mIsServerLoadFinish = true;
        }
    }

    @Override
    protected void refreshFiles() {
        mCloudFilePresenter.refresh();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        super.onLoadFinished(loader, cursor);
        if (mPreloadedCursor != null && mCursorAdapter.getCursor() != mPreloadedCursor) {
            mPreloadedCursor.close();
            mPreloadedCursor = null;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = new CursorLoader(CloudApplication.getContext(),
                (android.net.Uri) args.getParcelable(EXTRA_URI),
                CloudFileContract.Query.PROJECTION_WITH_PARENT_SHARE_TYPE, null, null, mSort);
        // Coalesces bursts of changes, such as the pages of a listing, into one reload per 400 ms.
        cursorLoader.setUpdateThrottle(400);
        return cursorLoader;
    }

    @Override
    public FileWrapper getItem(int position) {
        Cursor cursor = mCursorAdapter.getItem(position);
        if (cursor == null) {
            return null;
        }
        return new ObjectCursor<FileWrapper>(cursor, FileWrapper.EMPTY).createObject();
    }

    @Override
    public boolean isShareFilePage() {
        return false;
    }

    @Override
    protected void updateTitleBar() {
        super.updateTitleBar();
        updateHeaderBar();
    }

    /**
     * Leaving edit mode brings the main screen's tabs back.
     */
    @Override
    public void cancelEditMode() {
        super.cancelEditMode();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showTabs();
        }
    }

    @Override
    protected void onButtonSearchClick() {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra(SearchActivity.SEARCH_TYPE, ViewModes.CLOUD_FILE);
        startActivity(intent);
    }

    /**
     * Opens the sort menu under the button: by name (0) or by time (1), the current rule checked.
     */
    @Override
    protected void onButtonSortClick(View view) {
        if (mSortPopupMenu != null) {
            mSortPopupMenu.dismiss();
            return;
        }
        SortRulePrefs sortRulePrefs = new SortRulePrefs();
        int current = sortRulePrefs.getSortRuleIndex();
        mSortPopupMenu = new PopupMenu(getActivity());
        mSortPopupMenu.addItem(new PopupMenuItem2(mSortPopupMenu, 0, getString(R.string.sort_by_name),
                ContextCompat.getDrawable(getActivity(), R.drawable.sort_by_name)), true, current == 0);
        mSortPopupMenu.addItem(new PopupMenuItem2(mSortPopupMenu, 1, getString(R.string.sort_by_time),
                ContextCompat.getDrawable(getActivity(), R.drawable.sort_by_time)), true, current != 0);
        mSortPopupMenu.setOnMenuItemClickListener(new CloudFileSortMenuItemListener(this, sortRulePrefs));
        mSortPopupMenu.setOnDismissListener(new CloudFileSortDismissListener(this));
        mSortPopupMenu.show(view);
    }

    /**
     * Reloads the rows shown in the order of the rule just stored.
     */
    final void refreshListBySort(int sortRule) {
        mSort = new SortRulePrefs().sortRuleToName(sortRule);
        startLoader(mUri, mCurrentPath);
    }

    /**
     * The popup of one row: share, download, copy, move, rename, delete and details, and for a
     * folder at the root the shared-folder settings (set up, or edit an existing share).
     */
    @Override
    protected void showFileSingleChoiceWindow(View anchor) {
        int position = (Integer) anchor.getTag();
        FileWrapper file = getItem(position);
        PopupMenuItem[] items;
        if (file != null && file.isDirectory() && isRootDir()) {
            items = new PopupMenuItem[]{
                    QuickActionItem.SHARE, QuickActionItem.DOWNLOAD, QuickActionItem.COPY_TO,
                    QuickActionItem.MOVE_TO, QuickActionItem.RENAME, QuickActionItem.DELETE,
                    QuickActionItem.DETAIL,
                    file.isShared() ? QuickActionItem.SHARE_DIR_ALT : QuickActionItem.SHARE_DIR
            };
        } else {
            items = new PopupMenuItem[]{
                    QuickActionItem.SHARE, QuickActionItem.DOWNLOAD, QuickActionItem.COPY_TO,
                    QuickActionItem.MOVE_TO, QuickActionItem.RENAME, QuickActionItem.DELETE,
                    QuickActionItem.DETAIL
            };
        }
        mSingleChoicePopupMenu = new SingleChoicePopupMenu(getActivity(), items);
        mSingleChoicePopupMenu.setPopupWindowItemClickListener(this);
        mSingleChoicePopupMenu.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
        mSingleChoicePopupMenu.setPopupWindowDismissListener(new CloudFileMenuDismissListener(this, anchor));
    }

    @Override
    protected void showFileDetailInfo(int position) {
        FileWrapper file = getItem(position);
        if (file == null) {
            return;
        }
        boolean isDir = file.isDirectory();
        // The members of a share are shown for a shared folder at the root, where shares are set.
        boolean showMembers = isDir && isRootDir() && (file.getShareType() & 1) == 1;
        StatisticsReporter.getInstance().record("cloud_file_view_file_detail");
        FileDetailInfoActivity.startActivity(getActivity(), FileDetailInfoActivity.TYPE_PERSONAL_FILE, showMembers,
                file.getId(), isDir, file.getShareType(), file.getName());
    }

    /**
     * Pages through the images of the folder shown, from the one tapped.
     */
    @Override
    protected void viewImage(int position) {
        ImagePreviewParams params = new ImagePreviewParams(mUri, CloudFileContract.Query.PROJECTION, mSort,
                position, 1);
        new ImagePreviewLauncher().open(getActivity(), params);
    }

    @Override
    public void onGetDirectoryFinished(int status, boolean hasMore) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        mIsServerLoadFinish = true;
        mLoadDataError = status == 2;
        // An empty list waits for the server before it shows the empty page; the loader's cursor
        // is delivered again now that the server has answered.
        if (mCursorAdapter.isEmpty()) {
            startLoader(mUri, mCurrentPath);
        }
    }

    @Override
    public void onDiffFinished(int status, Bundle diffBundle) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        mIsServerLoadFinish = true;
        mLoadDataError = status == 2;
        if (mCursorAdapter.isEmpty()) {
            startLoader(mUri, mCurrentPath);
        }
    }
}
