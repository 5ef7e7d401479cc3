/*
 * Shows the contents of a compressed file stored in the cloud, one folder level at a time, through
 * a loader over a content URI built from the archive path plus the sub path inside it. Opening a
 * folder updates mSubPath and starts another screen; a result for request code 100 then pushes the
 * new level onto the path and page stacks, and backToParent pops them again to reload the parent
 * level. Tapping a file checks a size limit and runs a preview task. Long press or selection
 * switches to multiple-choice mode, whose bottom buttons download or save the selected entries. A
 * single-item popup menu works on singleChoiceMap instead. Path pickers and copy screens report
 * back through onActivityResult, which turns the chosen target into FileOpener intents.
 */
package com.baidu.cloudenterprise.preview.cloudunzip;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.base.BaseFragment;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.cloudfile.OpenFileActivity;
import com.baidu.cloudenterprise.cloudfile.PickFilePathActivity;
import com.baidu.cloudenterprise.cloudfile.QuickActionItem;
import com.baidu.cloudenterprise.cloudfile.model.FileWrapper;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileContract;
import com.baidu.cloudenterprise.cloudfile.storage.db.FileUris;
import com.baidu.cloudenterprise.cloudfile.storage.prefs.FileManagerPrefs;
import com.baidu.cloudenterprise.cloudfile.storage.prefs.SortRulePrefs;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.kernel.storage.db.cursor.ObjectCursor;
import com.baidu.cloudenterprise.kernel.storage.db.cursor.ObjectCursorLoader;
import com.baidu.cloudenterprise.preview.FileOpener;
import com.baidu.cloudenterprise.preview.VideoPlayerLauncher;
import com.baidu.cloudenterprise.preview.cloudunzip.privider.UnzipFilesUri;
import com.baidu.cloudenterprise.preview.image.ImagePreviewLauncher;
import com.baidu.cloudenterprise.preview.image.ImagePreviewParams;
import com.baidu.cloudenterprise.preview.video.plugin.IVideoPluginInstallCallback;
import com.baidu.cloudenterprise.widget.BasePopupMenu.IPopupWindowItemClickListener;
import com.baidu.cloudenterprise.widget.PopupMenuItem;
import com.baidu.cloudenterprise.widget.SingleChoicePopupMenu;
import com.baidu.cloudenterprise.widget.ToastUtils;
import com.baidu.cloudenterprise.widget.dialog.BaseDialogBuilder;
import com.baidu.cloudenterprise.widget.pulldownlistview.PullWidgetListView;
import com.baidu.cloudenterprise.widget.titlebar.CommonTitleBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * 云解压文件列表页
 */
public class UnzipFileListFragment extends BaseFragment implements
                LoaderManager.LoaderCallbacks<ObjectCursor<FileWrapper>>,
                View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
                CloudUnzipPresenter.UnzipListFinishListener, UnzipFileListAdapter.OnArticleSelectedListener,
                IPopupWindowItemClickListener {
    public static final String TAG = "UnzipFileListFragment";
    /**
     * Package-visible rather than private, like several fields below, so other classes in this
     * package can reach it.
     */
    PullWidgetListView mListView;                          //文件列表View
    private LinearLayout mEditBarView;                     //文件操作按钮
    private Button mBtnDownload;                             //下载按钮
    private Button mBtnSave;                             //保存按钮－全部、多选、单选

    CloudUnzipPresenter mCloudUnzipPresenter;         //云解压业务处理类
    private static final int PAGE_LIMIT = 50;         //每页数量
    /**
     * Zero-based page index. It is pushed onto mPageStack when entering a level, restored when
     * leaving one, and stepped back by one when a list request fails.
     */
    int mPage = 0;                                    //当前页

    /**
     * Holds one sub path per level entered, pushed in step with mPageStack. The top is always the
     * level being shown, so backToParent can read the parent after one pop.
     */
    private Stack<String> mPathStack;                   //路径栈（用于返回和导航）
    /**
     * Holds the parent level's mPage at the time each level was entered. The first entry is the 0
     * pushed on the initial load.
     */
    private Stack<Integer> mPageStack;                  //当前页栈（用于返回和导航）

    String mPath;                                     //点击选项的目录
    /**
     * Path inside the archive, "/" at the archive root. Code throughout calls equals on it, so it
     * must not be null.
     */
    String mSubPath;                                     //子目录（压缩文件目录的下一级)
    long mOwnerUk;                                    //目录所属用户uk
    private String mFileMd5;                          //文件MD5值
    String mPassword;

    private UnzipFileListAdapter mAdapter;               //Adapter

    /**
     * Mirrors the list view's choice mode. It is changed only through setChoiceMode, so the bottom
     * bar, padding and title bar stay in step with it.
     */
    private int mChoiceMode = ListView.CHOICE_MODE_NONE;  //默认普通模式
    private Bundle mBundle;
    protected static final String EXTRA_URI = "com.baidu.netdisk.EXTRA_URI";
    /**
     * Passed to the loader's setUpdateThrottle so that a fast run of content changes produces
     * fewer list refreshes.
     */
    private static final int UPDATE_THROTTLE = 500;      //cursor数据更新间隔

    /***
     * 解压缩文件指定路径更新列表解压缩（页面返回时使用）
     */
    private static final int REQUEST_CODE_GET_LIST = 100;
    /**
     * 获取存储路径（用于解压所有）
     */
    private static final int REQUEST_CODE_SET_PATH_ALL = 101;

    /**
     * 获取存储路径（用于保存多选文件）
     */
    private static final int REQUEST_CODE_SET_PATH_SAVE_MULTI = 102;

    /**
     * 多选下载云解压文件
     */
    private static final int REQUEST_CODE_DOWNLOAD = 103;

    /**
     * 预览云解压文件时，使用到文件拷贝页面的请求码
     */
    private static final int REQUEST_CODE_PREVIEW = 104;

    /**
     * 拷贝到云盘回调的请求码
     */
    private static final int REQUEST_CODE_UNZIP = 105;

    /**
     * 【单选】保存到请求码
     */
    private static final int REQUEST_CODE_SET_PATH_SAVE_SINGLE = 106;

    /**
     * 单选用到的
     * key:文件名     value:file
     */
    private Map<String, UnzipFileItem> singleChoiceMap = new HashMap<String, UnzipFileItem>();

    /**
     * popwindow选项
     */
    private static final PopupMenuItem[] MENU_ITEMS = new PopupMenuItem[] { QuickActionItem.DOWNLOAD_UNZIPPED,
                            QuickActionItem.COPY_TO_PATH };

    private IVideoPluginInstallCallback mVideoPluginCallback;

    /**
     * The bundle must carry the "extra_key_*" values that initParam reads. The sub path must be
     * present, because it is dereferenced without a null check.
     */
    public static UnzipFileListFragment newInstance(final Bundle bundle) {
        final UnzipFileListFragment listFragment = new UnzipFileListFragment();
        listFragment.setArguments(bundle);
        return listFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 初始化参数，以及列表的视图
        initParam();
        initView(inflater, container);

        // 启动Loader
        startLoader(false);

        return mLayoutView;
    }

    /**
     * 展示加载loader数据（新增进入或重启由前一个页面回到该页面时）
     * 
     * @param isReturnBack 是否是从上一级页面返回到当前层
     */
    private void startLoader(boolean isReturnBack) {
        // The loader URI is scoped to the signed-in account name, not to mOwnerUk.
        final String uk = AccountManager.getInstance().getUserName();
        final Bundle bundle = new Bundle();
        // Uri为压缩文件路径和子路径的合并
        final String path = mPath + mSubPath;
        if (isReturnBack) {
            // 返回上级云解压列表
            mPage = mPageStack.pop();
        } else {
            // 点击云解压条目，进入下一级解压列表
            mPathStack.push(mSubPath);
            // Saves the parent's page before it is reset, so returning with startLoader(true)
            // brings it back. For example, leaving page 2 for a folder pushes 2 and sets mPage to
            // 0.
            mPageStack.push(mPage);
            mPage = 0;
        }
        bundle.putParcelable(EXTRA_URI, UnzipFilesUri.buildUri(path, uk));

        if (isReturnBack) {
            // The loader id is the hash of the lowercased combined path, the same key
            // destroyLoader uses. restartLoader drops any old loader with that id and queries
            // again.
            getLoaderManager().restartLoader(path.toLowerCase().hashCode(), bundle, this);
        } else {
            // initLoader reuses a live loader with the same id if one exists, instead of creating
            // a new one.
            getLoaderManager().initLoader(path.toLowerCase().hashCode(), bundle, this);
        }
    }

    /**
     * 初始化参数
     */
    private void initParam() {
        mPathStack = new Stack<> ();
        mPageStack = new Stack<>();
        mCloudUnzipPresenter = new CloudUnzipPresenter(getActivity());

        // 获取路径等参数
        mBundle = getArguments();
        // getArguments must not be null here. mOwnerUk falls back to 0 when the key is absent.
        mPath = mBundle.getString("extra_key_path");
        mSubPath = mBundle.getString("extra_key_subpath");
        mOwnerUk = mBundle.getLong("extra_key_owner_uk", 0);
        mFileMd5 = mBundle.getString("extra_key_file_md5");
        mPassword = mBundle.getString("extra_key_password");
    }

    private void initView(final LayoutInflater inflater, final ViewGroup container) {
        mLayoutView = inflater.inflate(R.layout.fragment_unzip_filelist_layout, container, false);
        mListView = (PullWidgetListView) mLayoutView.findViewById(R.id.listview);
        // The list starts in plain mode to match the default of mChoiceMode.
        mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        mAdapter = new UnzipFileListAdapter(this, mListView, this);
        // 设置列表无需更新时间
        mListView.setIsShowUpdateTime(false);
        mListView.setAdapter(mAdapter);
        initBottomBar();
        initListener();
    }

    /**
     * 初始化底部栏两个button
     */
    private void initBottomBar() {
        mEditBarView = (LinearLayout)findViewById(R.id.sharefile_bottom_actionbar);
        mBtnDownload = (Button)findViewById(R.id.btn_to_download);
        mBtnSave = (Button)findViewById(R.id.btn_save);
        mBtnDownload.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
    }

    /**
     * 初始化监听等事件
     */
    private void initListener() {
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        // 设置footerview loadmore事件
        mListView.showLoadMoreFooter();
        mListView.setOnPullListener(new UnzipLoadMoreListener(this));

        // 不可刷新
        mListView.setIsRefreshable(false);
        // 列表初始位置为首位
        mListView.setSelection(0);
    }

    /***
     * 计算是否刷新完成
     * 
     * @param resultSize 结果集大小
     */
    private void showFooterView(final int resultSize) {
        // Compares the row count with the rows expected up to the current page. With mPage 0, 30
        // rows gives 30 < 50 and passes false, while 50 rows passes true. With mPage 1, 90 rows
        // gives 90 < 100 and passes false.
        if (resultSize < (mPage + 1) * PAGE_LIMIT) {
            mListView.setLoadMoreFinished(false);
        } else {
            mListView.setLoadMoreFinished(true);
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // Both buttons do nothing but show a toast while the shared task status reads
                // "running".
                if (!hasRunningTask()) {
                    startActivityForResult(getCopyPathSelectIntent(), REQUEST_CODE_SET_PATH_SAVE_MULTI);
                }
                break;
            case R.id.btn_to_download:
                if (!hasRunningTask()) {
                    downloadZipFiles(mAdapter.getSelectValuesList());
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        Cursor cursor = (Cursor)parent.getAdapter().getItem(position);
        if (cursor != null) {
            // Columns are looked up by name on every click. filePath is read but not used in this
            // method.
            String filePath = cursor.getString(cursor.getColumnIndex("server_path"));
            String fileName = cursor.getString(cursor.getColumnIndex("file_name"));
            boolean isDir = CloudFileContract.isDirectoryType(cursor.getInt(cursor.getColumnIndex("isdir")));
            long size = cursor.getLong(cursor.getColumnIndex("file_size"));

            if (mChoiceMode == ListView.CHOICE_MODE_NONE) {
                if (isDir) {
                    // 所点击的子条目为文件夹时
                    // 所点击目录的subPath = subPath + 目录名字
                    mSubPath = (mSubPath.equals(FileUtils.PATH_SEPARATOR) ? "" : mSubPath) + FileUtils.PATH_SEPARATOR
                                    + fileName;
                    // 点击文件夹（所点击的文件夹即一个压缩文件）支加载云解压列表
                    clickFolder(mPath, mSubPath, size);
                } else {
                    if (!hasRunningTask()) {
                        if (mCloudUnzipPresenter.isFileSizeWithinLimit(size)) {
                            // 点击子条目
                            ArrayList<String> subPaths = new ArrayList<>();
                            // Same joining rule as for folders. "/docs" and "a.txt" give
                            // "/docs/a.txt".
                            String subPath = (mSubPath.equals(FileUtils.PATH_SEPARATOR) ? "" : mSubPath)
                                            + FileUtils.PATH_SEPARATOR + fileName;
                            subPaths.add(subPath);
                            // toPath为压缩包名称(去掉.zip后缀) + _ + 压缩包md5
                            String currDirName = FileUtils.getNameWithoutExtension(FileUtils.getFileName(mPath)) + "_"
                                            + mFileMd5;
                            // The local target is "/" + download folder name + "/" + archive name
                            // without extension + "_" + archive MD5. For "/x/photos.zip" this is
                            // "/<dir>/photos_<md5>". srcPath then becomes that target followed by
                            // "/docs/a.txt".
                            String toPath = FileUtils.PATH_SEPARATOR
                                            + getString(R.string.unzip_file_download_dir_name)
                                            + FileUtils.PATH_SEPARATOR + currDirName;
                            String srcPath = toPath + subPath;

                            // 点击item，预览压缩文件子文件
                            queryPreviewFile(srcPath, toPath, subPaths, true);
                        } else {
                            // 超过云解压限制文件大小，弹出提示框
                            BaseDialogBuilder dialogBuilder = new BaseDialogBuilder();
                            // The same limit text fills both the title and the message. The dialog
                            // cannot be cancelled, so it closes only through its button listener.
                            dialogBuilder.createMessageDialog3(
                                getActivity(),
                                getString(R.string.unzip_file_preview_exceed_size_dialog_title,
                                    mCloudUnzipPresenter.getLimitFileSizeText()),
                                getString(R.string.unzip_file_preview_exceed_size_dialog_content,
                                    mCloudUnzipPresenter.getLimitFileSizeText()),
                                getString(R.string.know_it)
                                );
                            dialogBuilder.setListener(new UnzipFragmentDialogListener(this));
                            dialogBuilder.setCancelable(false);
                        }
                    }

                }
            } else {
                UnzipFileItem fileItem = mAdapter.createFormCursor(cursor);
                // Header rows are subtracted so the adapter receives a data position rather than a
                // list position.
                selectItem(position - mListView.getHeaderViewsCount(), fileName, fileItem);
            }
        }
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Returning true consumes the long press, so no item click follows it. In multiple-choice
        // mode the press is consumed without doing anything.
        if (mChoiceMode != ListView.CHOICE_MODE_MULTIPLE) {
            Cursor cursor = (Cursor)parent.getAdapter().getItem(position);
            if (cursor != null) {
                String fileName = cursor.getString(cursor.getColumnIndex("file_name"));
                UnzipFileItem fileItem = mAdapter.createFormCursor(cursor);
                selectItem(position - mListView.getHeaderViewsCount(), fileName, fileItem);
            }
        }
        return true;
    }

    /**
     * 多选文件选中
     * 
     * @param position 所选position
     * @param fileName 所选文件名
     * @param fileItem 所选文件
     */
    private void selectItem(final int position, final String fileName, final UnzipFileItem fileItem) {
        mAdapter.addSelectItem(position, fileName, fileItem);
        mAdapter.notifyDataSetChanged();
        setBottomBar();
    }

    /**
     * 点击所选条目，列表跳转
     * 
     * @param filePath 文件路径
     */
    private void clickFolder(final String filePath, final String subPath, long fileSize) {
        // The archive path and the new sub path go to a new screen created by FileOpener with type
        // 3. The result is requested from the hosting activity.
        Intent intent = new FileOpener().createUnzipShowIntent(getActivity(), 3,
                filePath, subPath, fileSize, mOwnerUk, mFileMd5);
        getActivity().startActivityForResult(intent, REQUEST_CODE_GET_LIST);
    }

    @Override
    public Loader<ObjectCursor<FileWrapper>> onCreateLoader(final int id, final Bundle args) {
        final Uri uri = (Uri) args.getParcelable(EXTRA_URI);

        // The loader queries the URI with the shared cloud file projection and no selection or
        // sort order. FileWrapper.EMPTY is handed to the loader with the query arguments.
        final ObjectCursorLoader<FileWrapper> loader = new ObjectCursorLoader<FileWrapper>(getContext(), uri,
                        CloudFileContract.Query.PROJECTION, null, null, null, FileWrapper.EMPTY);
        loader.setUpdateThrottle(UPDATE_THROTTLE);
        return loader;
    }

    @Override
    public void onLoadFinished(final Loader<ObjectCursor<FileWrapper>> loader, final ObjectCursor<FileWrapper> data) {
        if (data != null) {
            updateTitle();
            // On an empty result the cursor is not swapped in, so the adapter keeps whatever
            // cursor it had before.
            if (data.getCount() == 0) {
                ((UnzipFileListActivity)getActivity()).showEmptyView();
            } else {
                // In multiple-choice mode the empty view is not hidden here.
                if (mChoiceMode == ListView.CHOICE_MODE_NONE) {
                    ((UnzipFileListActivity)getActivity()).hideEmptyView();
                }

                mAdapter.swapCursor(data);
                showFooterView(data.getCount());
                if (mChoiceMode == ListView.CHOICE_MODE_MULTIPLE) {
                    // New data can change the total count, so the "n of m selected" label is
                    // refreshed.
                    getTitleBar().setSelectedNum(mAdapter.getSelectSize(), mAdapter.getCount());
                }
                mListView.setVisibility(View.VISIBLE);

                // 有数据时，显示标题栏右侧区域
                getTitleBar().setRightLayoutVisible(true);
            }
        }
    }

    @Override
    public void onLoaderReset(final Loader<ObjectCursor<FileWrapper>> loader) {
        mAdapter.swapCursor(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loader id is derived from the current path, the same key used when the loader was
        // started.
        destroyLoader(mPath + mSubPath);
    }

    @Override
    public void onSelectedItemChange(final int currentPosition, final int totalPosition) {
        switchToEditMode(currentPosition);
        updateTitleBar();
    }

    @Override
    public void onSelectedOrDeselectAllChange(final int currentPosition, final int totalPosition) {
        updateTitleBar();
    }

    /***
     * 切换编辑模式
     * 
     * @param position 所选position
     */
    public void switchToEditMode(final int position) {
        // Entering the mode is a no-op if multiple choice is already on. The row is still checked,
        // with header rows added back to turn the adapter position into a list position.
        setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setItemChecked(mListView.getHeaderViewsCount() + position, true);
    }

    public void setChoiceMode(final int choiceMode) {
        // Runs only on an actual change, so repeated calls do not restart the bar animation or
        // clear the selection.
        if (mChoiceMode != choiceMode) {
            mChoiceMode = choiceMode;
            mListView.setChoiceMode(mChoiceMode);
            // 处于编辑状态
            if (mChoiceMode == ListView.CHOICE_MODE_MULTIPLE) {
                ((UnzipFileListActivity)getActivity()).showFooterView(false);
                mEditBarView.setVisibility(View.VISIBLE);
                setBottomBar();
                // Bottom padding equal to the toolbar height keeps the last rows from sitting
                // under the edit bar.
                mListView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.toolbar_height));
                Animation actionBarAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_bar_show);
                mEditBarView.startAnimation(actionBarAnim);
            } else {
                mListView.setPadding(0, 0, 0, 0);
                mEditBarView.setVisibility(View.GONE);
                ((UnzipFileListActivity)getActivity()).showFooterView(true);
                // Leaving multiple-choice mode clears the adapter's selection, so selections do
                // not carry over to the next edit session.
                mAdapter.resetSelectMap();
            }
            updateTitleBar();
        }
    }

    /***
     * 编辑下，更新标题栏选中数量
     */
    public void updateTitleBar() {
        final CommonTitleBar titleBar = getTitleBar();
        if (titleBar != null) {
            if (mChoiceMode == ListView.CHOICE_MODE_MULTIPLE) {
                titleBar.switchToEditMode();
                titleBar.setSelectedNum(mAdapter.getSelectSize(), mAdapter.getCount());
            } else {
                titleBar.switchToNormalMode();
            }
        }
    }

    private CommonTitleBar getTitleBar() {
        // Assumes the host activity is a BaseActivity.
        return ((BaseActivity)getActivity()).getTitleBar();
    }

    /***
     * 点击返回操作
     */
    public void backToParent() {
        // An empty stack means no level was ever loaded, so the screen closes.
        if (mPathStack.isEmpty()) {
            getActivity().finish();
        } else if (((UnzipFileListActivity)getActivity()).isShowEmptyView()
                        && mPathStack.peek().equals(FileUtils.PATH_SEPARATOR)) {
            // On the archive root with the empty view showing, back closes the screen.
            getActivity().finish();
        } else {
            // In multiple-choice mode back only leaves that mode and stays on the current level.
            if (mChoiceMode == ListView.CHOICE_MODE_MULTIPLE) {
                //编辑状态下，取消
                setChoiceMode(ListView.CHOICE_MODE_NONE);
                updateTitleBar();
                setBottomBar();
            } else {
                // 若路径栈为根目录（／）或只剩当前一层，关闭列表
                if (mPathStack.size() == 1 || mPathStack.peek().equals(FileUtils.PATH_SEPARATOR)) {
                    getActivity().finish();
                } else {

                    // 先记录当前路径，之后销毁对应loader
                    String currPath = mPath + mSubPath;

                    // 先出栈，再加载上一级云解压列表
                    mPathStack.pop();
                    // After the pop, the top entry is the parent's sub path. startLoader(true)
                    // then pops the matching page.
                    mSubPath = mPathStack.peek();
                    // 根据之前的路径销毁对应loader
                    destroyLoader(currPath);
                    // 重启loader
                    startLoader(true);
                }
            }
        }
    }

    /**
     * 设置底部栏可点击按钮状态
     */
    private void setBottomBar() {
        if (mChoiceMode == ListView.CHOICE_MODE_MULTIPLE) {
            // In multiple-choice mode both buttons need at least one selected entry. Outside that
            // mode both are always enabled.
            mBtnDownload.setEnabled(!mAdapter.getSelectMap().isEmpty());
            mBtnSave.setEnabled(!mAdapter.getSelectMap().isEmpty());
        } else {
            mBtnDownload.setEnabled(true);
            mBtnSave.setEnabled(true);
        }
    }

    /**
     * 全选文件
     */
    public void selectOrDeselectAll() {
        // Hands the adapter's current all-selected state to selectOrDeselectAll, then refreshes
        // the buttons for the new selection size.
        if (mAdapter.isSelectAll()) {
            mAdapter.selectOrDeselectAll(true);
        } else {
            mAdapter.selectOrDeselectAll(false);
        }
        setBottomBar();
    }

    /**
     * 销毁对应路径的Loader
     * 
     * @param path 路径
     */
    protected void destroyLoader(final String path) {
        // Must hash the same lowercased path string that startLoader used, or a different loader
        // would be targeted.
        final int Id = path.toLowerCase().hashCode();
        getLoaderManager().destroyLoader(Id);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch acts only when the result is RESULT_OK and data is not null. Owner ids
        // default to 0 when absent.
        if (REQUEST_CODE_GET_LIST == requestCode && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // 点击条目成功后，更新列表新的压缩目录
                startLoader(false);
            }
        } else if (REQUEST_CODE_SET_PATH_ALL == requestCode && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String toPath = data.getStringExtra("extra_path");
                long toUk = data.getLongExtra("extra_owner_uk", 0);
                unzipAllFiles(toPath, toUk);
            }
        } else if (REQUEST_CODE_SET_PATH_SAVE_MULTI == requestCode && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String toPath = data.getStringExtra("extra_path");
                long toUk = data.getLongExtra("extra_owner_uk", 0);
                // The selection is read from the adapter when the result arrives, so it must still
                // be intact at that point. unzipCopyFiles clears it afterwards.
                unzipCopyFiles(toPath, toUk, mAdapter.getSelectValuesList());
            }
        } else if (REQUEST_CODE_SET_PATH_SAVE_SINGLE == requestCode && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String toPath = data.getStringExtra("extra_path");
                long toUk = data.getLongExtra("extra_owner_uk", 0);
                unzipCopyFiles(toPath, toUk, singleChoiceMap.values());
            }
        } else if (REQUEST_CODE_PREVIEW == requestCode && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                copyAndDownloadPreviewFile(data);
            }
        } else if (REQUEST_CODE_UNZIP == requestCode && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String path = data.getStringExtra("extra_key_topath");
                long toUk = data.getLongExtra("extra_key_to_uk", 0);

                // After a copy, opens the target folder using the path and owner id that the copy
                // screen returned.
                OpenFileActivity.startActivity(getActivity(), path, toUk);
            }
        }
    }

    /**
     * 更新标题，path用于更新上层页面，subPath更新该页面标题
     */
    private void updateTitle() {
        // At the archive root the title is the archive name without its extension. Deeper levels
        // show the last segment of the sub path.
        if (mSubPath.equals(FileUtils.PATH_SEPARATOR)) {
            final String fileName = FileUtils.getNameWithoutExtension(FileUtils.getFileName(mPath));
            getTitleBar().setCenterLabel(fileName);
        } else {
            final String folderName = FileUtils.getFileName(mSubPath);
            getTitleBar().setCenterLabel(folderName);
        }
    }

    @Override
    public void onUnzipListSuccess(final String path, final int page) {
        // Only the first page of a list causes a change here.
        if (page == 0) {
            // 第一页时，需要显示FooterView
            mListView.setLoadMoreFinished(false);
        }
    }

    @Override
    public void onUnzipListOperating(final String path) {
    }

    @Override
    public void onUnzipListFailed(final Bundle data, final int requestType) {
        if (ResultUtils.hasNetworkError(data)) {
            ToastUtils.showToast(getActivity(), R.string.network_exception_message);
        } else if (data.containsKey("com.baidu.cloudenterprise.ERROR")) {
            int errno = data.getInt("com.baidu.cloudenterprise.ERROR");
            int errorMsg = UnzipErrorMessages.getErrorMessage(errno, requestType);
            ToastUtils.showToast(getActivity(), errorMsg);
        } else {
            ToastUtils.showToast(getActivity(), requestType);
        }
        // 加载更多失败后，page需要恢复，并且显示FooterView
        mPage--;
        mListView.setLoadMoreFinished(true);
    }

    public Intent getCopyPathSelectIntent() {
        Bundle bundle = new Bundle();
        // The picker is launched with an empty extras bundle.
        Intent intent = new Intent(getContext(), PickFilePathActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * 调起目录选取页面-解压所有
     */
    public void clickUnzipAllButton() {
        if (!hasRunningTask()) {
            startActivityForResult(getCopyPathSelectIntent(), REQUEST_CODE_SET_PATH_ALL);
        }
    }

    /**
     * 解压所有文件
     * 
     * @param toPath 路径
     */
    public void unzipAllFiles(final String toPath, final long uk) {
        ArrayList<String> list = new ArrayList<>();
        FileOpener fileOpener = new FileOpener();
        // Type 2 with an empty sub path list and the archive path mPath. The current folder and
        // any selection are not passed.
        Intent intent = fileOpener.createUnzipSubpathsIntent(getActivity(), 2, mPath, list,
                        toPath, mOwnerUk, uk);
        startActivityForResult(intent, REQUEST_CODE_UNZIP);
    }

    /**
     * 获取所选文件完整路径列表，并且跳转到拷贝页面
     * 
     * @param toPath 目标路径
     */
    public void unzipCopyFiles(final String toPath, final long uk, final Collection<UnzipFileItem> list) {
        ArrayList<String> subPathList = new ArrayList<>();
        for (UnzipFileItem item : list) {
            // Each sub path joins the current folder and the item's path under the same root rule
            // as onItemClick. For example, "/docs" and "b.txt" give "/docs/b.txt".
            String subPath = (mSubPath.equals(FileUtils.PATH_SEPARATOR) ? "" : mSubPath) + FileUtils.PATH_SEPARATOR
                            + item.path;
            subPathList.add(subPath);
        }
        // Multiple-choice mode is left before the copy screen starts, which also clears the
        // adapter's selection. The paths were already copied into subPathList.
        setChoiceMode(ListView.CHOICE_MODE_NONE);
        updateTitleBar();
        setBottomBar();

        Intent intent = new FileOpener().createUnzipSubpathsIntent(getActivity(), 2, mPath,
                        subPathList, toPath, mOwnerUk, uk);
        startActivityForResult(intent, REQUEST_CODE_UNZIP);
    }

    /**
     * 获取所选文件完整路径列表，并且跳转到下载页面
     * 
     * @param list 所选文件
     */
    public void downloadZipFiles(final Collection<UnzipFileItem> list) {
        String name = FileUtils.getNameWithoutExtension(FileUtils.getFileName(mPath));
        // The local folder is the archive name without extension plus "_" and a timestamp. Each
        // download therefore goes to a new folder, e.g. "/<dir>/photos_" followed by 14 digits.
        String toPath = FileUtils.PATH_SEPARATOR + getString(R.string.unzip_file_download_dir_name)
                        + FileUtils.PATH_SEPARATOR + name + "_" + getStringToday();

        ArrayList<String> subPathList = new ArrayList<>();

        for (UnzipFileItem item : list) {
            String subPath = (mSubPath.equals(FileUtils.PATH_SEPARATOR) ? "" : mSubPath) + FileUtils.PATH_SEPARATOR
                            + item.path;
            subPathList.add(subPath);
        }
        setChoiceMode(ListView.CHOICE_MODE_NONE);
        updateTitleBar();
        setBottomBar();

        // Type 4 with 0 as the target owner id.
        Intent intent = new FileOpener().createUnzipSubpathsIntent(getActivity(), 4,
                        mPath, subPathList, toPath, mOwnerUk, 0);
        startActivityForResult(intent, REQUEST_CODE_DOWNLOAD);
    }

    private String getStringToday() {
        Date currentTime = new Date();
        // Uses the device's default time zone and locale. The pattern yields 14 digits with no
        // separators.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateString = formatter.format(currentTime);
        return dateString;
    }

    /**
     * 
     * 检查当前是否有任务在运行, 是的话弹toast
     *
     * @return boolean 是否有任务在运行
     * 
     */

    private boolean hasRunningTask() {
        FileManagerPrefs prefs = new FileManagerPrefs();
        String status = prefs.getStatus();
        // A null status compares unequal to "running", so it counts as no task running.
        if ("running".equals(status)) {
            ToastUtils.showToast(R.string.filemanager_has_task_running);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 拷贝压缩文件当前子文件成功后，开始预览
     *
     * @param data intent
     */
    private void copyAndDownloadPreviewFile(Intent data) {
        ArrayList<String> subPathList = data.getStringArrayListExtra("extra_key_subpaths");
        String toPath = data.getStringExtra("extra_key_topath");
        // Only the first returned sub path is previewed, so the list must have at least one entry.
        // The copy step is done, so false is passed to skip copying again.
        String filePath = toPath + subPathList.get(0);
        queryPreviewFile(filePath, toPath, subPathList, false);
    }

    /**
     * 查询所选条目本地下载文件
     *
     * @param srcPath 查询条目完整路径
     * @param destPath 目标目录
     * @param subPathList 子文件路径列表
     * @param isCopyFile 是否需要拷贝文件
     */
    public void queryPreviewFile(String srcPath, String destPath, ArrayList<String> subPathList, boolean isCopyFile) {
        // The work runs in UnzipFilePreviewTask, which gets this fragment together with the source
        // path, copy flag, sub paths and target directory.
        new UnzipFilePreviewTask(this, srcPath, isCopyFile, subPathList, destPath).execute();
    }

    /**
     * 根据文件所在目录，搜索对应图片，并且预览
     *
     * @param id 目录
     * @param filePath 文件路径
     */
    protected void viewImage(final String id, final String filePath) {
        final Uri imagesUri = FileUris.buildDirectoryFilesUri(id, AccountManager.getInstance().getUserName());
        // The selection keeps only non-folder rows whose server_path equals filePath, so the
        // preview query matches that single file within the directory.
        String selection = "isdir=0 AND " + "server_path=?";
        String[] selectionArgs = { filePath };
        ImagePreviewParams params = new ImagePreviewParams(imagesUri, CloudFileContract.Query.PROJECTION, selection,
                        selectionArgs, new SortRulePrefs().getSortRule(), 0, 1);
        ImagePreviewLauncher launcher = new ImagePreviewLauncher();
        launcher.open(getActivity(), params);
    }

    /**
     * 播放cursor当前位置对应的视频文件
     *
     * @param cursor 文件cursor
     * @param filePath 文件路径
     */
    protected void playVideo(final ObjectCursor<FileWrapper> cursor, final String filePath) {
        FileWrapper file = cursor.createObject();
        VideoPlayerLauncher launcher = new VideoPlayerLauncher();
        // The callback is kept in a field, so it stays referenced after this method returns.
        mVideoPluginCallback = new UnzipVideoPluginInstallCallback(this, filePath, file, launcher);
        launcher.openVideoFile(BaseApplication.getInstance(), file, mVideoPluginCallback);
    }

    @Override
    public void onSelectedSingleItem(View view, String fileName, UnzipFileItem caller) {
        // Clearing first keeps exactly one entry, so the popup actions and request code 106 act on
        // this file alone.
        singleChoiceMap.clear();
        singleChoiceMap.put(fileName, caller);

        showAction(view);
    }

    /**
     * 点击"popup menu"
     */
    public void showAction(final View view) {
        // The row is marked selected while the menu is open. The dismiss listener receives the
        // same view.
        view.setSelected(true);
        SingleChoicePopupMenu menu = new SingleChoicePopupMenu(getActivity(), MENU_ITEMS);
        menu.setPopupWindowItemClickListener(this);
        menu.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
        menu.setPopupWindowDismissListener(new UnzipPopupDismissListener(this, view));
    }

    @Override
    public void onPopupWindowItemClicked(View view, int position, int popupItemId) {
        switch (popupItemId) {
            // Popup item id 10 downloads the single chosen entry, and 9 opens the path picker
            // whose result returns under request code 106. Both first check for a running task.
            case 10:

                if (!hasRunningTask()) {
                    downloadZipFiles(singleChoiceMap.values());
                }
                break;
            case 9:

                if (!hasRunningTask()) {
                    startActivityForResult(getCopyPathSelectIntent(), REQUEST_CODE_SET_PATH_SAVE_SINGLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 切换主界面的可见性
     *
     * @param visibility 是否可见
     */
    public void showListView(boolean visibility) {
        mListView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }
}
