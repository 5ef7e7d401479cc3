/*
 * Base fragment for one transfer-list page that shows the current user's tasks in an expandable
 * list with three groups, filled by three CursorLoaders (failed, finished and in-progress).
 * Subclasses supply the layout, list id, content URIs, projections, adapter and the task
 * operations; this class wires the loaders, the adapter callbacks and the title bar together. A
 * long press, the title bar's right button or showAction puts the adapter into select mode and
 * shows the bottom edit box, and cancel, back or a tab change leaves it. Batch operations run
 * through MultiOperateTask behind a loading dialog, which is closed one second after the next load
 * finishes.
 */
package com.baidu.cloudenterprise.transfer;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.LinearLayout;

import com.baidu.cloudenterprise.MainActivity;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.base.BaseFragment;
import com.baidu.cloudenterprise.base.utils.FileType;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;
import com.baidu.cloudenterprise.preview.FileOpener;
import com.baidu.cloudenterprise.preview.VideoPlayerLauncher;
import com.baidu.cloudenterprise.preview.image.ImagePreviewLauncher;
import com.baidu.cloudenterprise.preview.image.ImagePreviewParams;
import com.baidu.cloudenterprise.preview.video.plugin.IVideoPluginInstallCallback;
import com.baidu.cloudenterprise.transfer.util.FileNameUtil;
import com.baidu.cloudenterprise.transfer.storage.db.download.DownloadContract.DownloadTasks;
import com.baidu.cloudenterprise.transfer.storage.db.upload.UploadTaskContract.UploadTasks;
import com.baidu.cloudenterprise.transfer.transmitter.config.PlayPathStore;
import com.baidu.cloudenterprise.view.IPagerFragment;
import com.baidu.cloudenterprise.widget.BasePopupMenu.IPopupWindowItemClickListener;
import com.baidu.cloudenterprise.widget.EmptyView;
import com.baidu.cloudenterprise.widget.SingleChoicePopupMenu;
import com.baidu.cloudenterprise.widget.ToastUtils;
import com.baidu.cloudenterprise.widget.dialog.LoadingDialog;
import com.baidu.cloudenterprise.widget.dialog.MultiChoiceDialogBuilder;
import com.baidu.cloudenterprise.widget.titlebar.ITitleBarSelectedModeListener;

import java.io.File;
import java.util.HashSet;

/**
 * 转移列表条目通用父类.
 */
public abstract class TransferListFragment extends BaseFragment implements
        LoaderCallbacks<Cursor>, OnClickListener, OnItemLongClickListener,
        OnChildClickListener, OnGroupClickListener, SelectCountListener,
        ReloadClickListener, RunningStateListener, IPagerFragment,
        IPopupWindowItemClickListener, ITitleBarSelectedModeListener {

    @SuppressWarnings("unused")
    private static final String TAG = "TransferListFragment";

    /**
     * Request code for a login screen; a RESULT_OK reply with this code makes onActivityResult
     * leave edit mode.
     */
    private static final int CODE_LOGIN = 0;

    private static final int PAUSE_START_TYPE = 0;

    /**
     * 编辑标题栏模式.
     */
    private static final int EDITE_TYPE = 2;

    /**
     * Bottom bar holding the delete button; visible only while edit mode is on.
     */
    private LinearLayout mEditToolsBox;

    /**
     * Enabled only while the adapter reports at least one selected task (see onSelectCountChange).
     */
    private Button mEditToolsDeleteBtn;

    /**
     * 是否正在进行批量操作，加载完成后延时关闭等待对话框.
     */
    boolean mInOperating = false;

    /**
     * 等待进度对话框.
     */
    private Dialog mProgressDialog;

    /**
     * 列表空气泡.
     */
    private EmptyView mEmptyView;

    /**
     * Public flag that no code in this class reads or writes.
     */
    public boolean mIsPauseAllMode;

    // 是否处于编辑模式
    private boolean mIsEditMode = false;

    /**
     * PAUSE_ALL 全部暂停任务 .
     */
    protected static final int PAUSE_ALL_TASK = 100;

    /**
     * 重载任务.
     */
    protected static final int RELOAD_ALL_TASK = 101;

    /**
     * START_ALL 全部开始任务.
     */
    protected static final int START_ALL_TASK = 102;

    /**
     * 多任务删除.
     */
    protected static final int MULTI_DELETE_TASK = 105;

    /**
     * 多任务+文件删除.
     */
    protected static final int MULTI_DELETE_TASK_FILES = 106;

    protected static final String HAS_BOTTOM_BAR_KEY = "HAS_BOTTOM_BAR_KEY";

    /**
     * 失败任务加载器id.
     */
    int mFailedTaskLoaderId;

    /**
     * 完成任务加载器id.
     */
    int mFinishedTaskLoaderId;

    /**
     * 进行中任务加载器id.
     */
    int mProcessingTaskLoaderId;

    /**
     * List whose adapter is always the TransferListAdapter from initAdapter, so the casts to
     * TransferListAdapter throughout this class rely on that.
     */
    protected ExpandableListView mTransferList;

    /**
     * 是否处于初始化View状态，首次加载完成后置为false.
     */
    protected boolean mIsInitViewState;

    /**
     * 要删除的任务的id.
     */
    protected int mDeleteTaskId;

    protected abstract int getLayoutId();

    protected abstract int getListViewId();

    /**
     * The three URI and projection pairs feed the three CursorLoaders in onCreateLoader, one pair
     * per loader id, each URI built for the logged-in user's name.
     */
    protected abstract String[] getProcessingTaskProjection();

    protected abstract Uri getProcessingTaskUri(String user);

    protected abstract String[] getFinishedTaskProjection();

    protected abstract Uri getFinishedTaskUri(String user);

    protected abstract String[] getFailedTaskProjection();

    protected abstract Uri getFailedTaskUri(String user);

    /**
     * Called once per onCreateView; the adapter returned is registered for select-count, reload,
     * running-state and item-click callbacks before being attached to the list.
     */
    protected abstract TransferListAdapter initAdapter(Context context);

    /**
     * Task损坏重载.
     * 
     * @param id 操作id
     */
    protected abstract int operateTask(int id);

    /**
     * Called in onCreateView after the adapter is attached and before the title bar is refreshed.
     */
    protected abstract void clearStatusBar();

    /**
     * The named service of the host activity (BaseActivity.getService): the task queues the pages
     * act on and the speed-up trial.
     */
    protected <T> T getService(String name) {
        // Casts the host activity, so this throws ClassCastException if the fragment is hosted by
        // an activity that is not a BaseActivity.
        return ((BaseActivity) getActivity()).<T>getService(name);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must be bound before initViewState and the adapter setup, since both use the list
        // and empty view found in bindView.
        mLayoutView = inflater.inflate(getLayoutId(), null, false);
        bindView();
        // 初始化View状态为loading
        initViewState();
        TransferListAdapter adapter = initAdapter(getContext());
        adapter.setSelectCountListener(this);
        adapter.setReloadListener(this);
        adapter.setRunningStateListener(this);
        adapter.setClickListener(new TransferListClickListener(this));
        mTransferList.setAdapter(adapter);
        clearStatusBar();
        onTitleResume();
        // Loader ids come from this fragment's hashCode plus 0, 1 and 2, so two list fragments in
        // the same LoaderManager do not clash; e.g. hashCode 5000 gives failed 5000, finished 5001
        // and processing 5002, the ids onCreateLoader and onLoadFinished compare against.
        getLoaderManager().initLoader(mFailedTaskLoaderId = this.hashCode(), null, this);
        getLoaderManager().initLoader(mFinishedTaskLoaderId = mFailedTaskLoaderId + 1, null, this);
        getLoaderManager().initLoader(mProcessingTaskLoaderId = mFinishedTaskLoaderId + 1, null,
                this);
        return mLayoutView;
    }

    @Override
    public void onDestroy() {
        // Closing the progress dialog before the fragment goes away keeps its window from
        // outliving the activity.
        dismissDialog();
        super.onDestroy();
    }

    /**
     * 初始化View状态为loading.
     * 
     */
    private void initViewState() {
        // Cleared on the first onLoadFinished, so until a loader delivers data the empty view
        // shows the loading text.
        mIsInitViewState = true;
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.setLoading(R.string.loading);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 暂时没有需要在这里保存的数据
    }

    /**
     * Requires the parent fragment to be a TransferListTabFragment, whose title bar is shared by
     * this page.
     */
    protected void bindView() {
        mTitleBar = ((TransferListTabFragment)getParentFragment()).getTitleBar();
        mTitleBar.setCenterLabel(R.string.tab_transferlist);
        mTitleBar.setRightLabel(R.string.edit_button);
        mTransferList = (ExpandableListView)findViewById(getListViewId());
        mTransferList.setOnGroupClickListener(this);
        mTransferList.setOnItemLongClickListener(this);
        mTransferList.setOnChildClickListener(this);
        mEditToolsBox = (LinearLayout)findViewById(R.id.edit_tools_box);
        mEditToolsDeleteBtn = (Button)findViewById(R.id.edit_tools_delete_btn);
        // Starts disabled because nothing is selected until select mode begins.
        mEditToolsDeleteBtn.setEnabled(false);
        mEditToolsDeleteBtn.setOnClickListener(this);
        mEmptyView = (EmptyView)findViewById(R.id.empty_view);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume resets the empty view's text and image to the no-data state.
        showListView();
    }

    /**
     * Reapplies the title bar mode from mIsEditMode; in edit mode it also restores the "selected
     * of selectable" count from the adapter.
     */
    private void onTitleResume() {
        if (mIsEditMode) {
            mTitleBar.switchToEditMode();
        } else {
            mTitleBar.switchToNormalMode();
        }
        if (mIsEditMode) {
            mTitleBar.setSelectedNum(getCurrentShowTaskAdapter().getSelectedCount(),
                    getCurrentShowTaskAdapter().getSelectableCount());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 展开group所有item.
     */
    protected void expandAllGroup() {
        // Runs after every load so each group stays expanded as cursors change; together with
        // onGroupClick returning true the user cannot collapse a group.
        int groupCount = mTransferList.getExpandableListAdapter().getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            if (!mTransferList.isGroupExpanded(i)) {
                mTransferList.expandGroup(i);
            }
        }
    }

    /**
     * 判断列表数据加载状态.
     * 
     */
    protected void showListView() {
        // Only sets the empty view's no-data message and image; it does not change its visibility.
        mEmptyView.setLoadNoData(R.string.transfer_list_empty, R.drawable.transfer_empty_no_data);
    }

    /**
     * 显示编辑状态模式栏.
     * 
     */
    protected void showEditToolsBox() {
        mIsEditMode = true;
        // Hides the main tabs only when the host activity is MainActivity, so the edit box takes
        // the bottom area.
        if (getParentFragment().getActivity() instanceof com.baidu.cloudenterprise.MainActivity) {
            ((MainActivity)getParentFragment().getActivity()).hideTabs();
        }
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_bar_show);
        mEditToolsBox.setVisibility(View.VISIBLE);
        mEditToolsBox.startAnimation(anim);
    }

    /**
     * The anchor must carry an Integer under R.id.TAG_ID, otherwise the unboxing throws; that
     * position becomes the only selection before the one-item delete popup is shown at the
     * bottom-left.
     */
    protected void showAction(View anchor) {
        TransferListAdapter adapter = getCurrentShowTaskAdapter();
        int pos = (Integer)anchor.getTag(R.id.TAG_ID);
        adapter.selectOnly(pos);
        DeleteMenuItem[] menuItems = {
            DeleteMenuItem.DELETE
        };
        SingleChoicePopupMenu menu = new SingleChoicePopupMenu(getActivity(), menuItems);
        menu.setPopupWindowItemClickListener(this);
        menu.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
        // The dismiss listener is attached after showAtLocation and receives both this fragment
        // and the anchor view.
        menu.setPopupWindowDismissListener(new ActionPopupDismissListener(this, anchor));
    }

    /**
     * 隐藏编辑状态模式栏.
     * 
     */
    private void hideEditToolsBox() {
        // Null checks let this run from onCancelClick before views are bound or after the fragment
        // is detached.
        mIsEditMode = false;
        if (getParentFragment() != null
                && getParentFragment().getActivity() instanceof MainActivity) {
            ((MainActivity)getParentFragment().getActivity()).showTabs();
        }
        if (mEditToolsBox != null) {
            mEditToolsBox.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the list's adapter cast to TransferListAdapter; the name suggests a choice, but
     * there is a single adapter.
     */
    protected TransferListAdapter getCurrentShowTaskAdapter() {
        ExpandableListAdapter adapter = mTransferList.getExpandableListAdapter();
        return (TransferListAdapter)adapter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the edit box's delete button is handled; other clicks are ignored.
            case R.id.edit_tools_delete_btn:
                // 删除
                editDelete();
                break;
            default:
                break;
        }
    }

    /**
     * 编辑删除操作.
     * 
     */
    protected void editDelete() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result is acted on; a cancelled login leaves edit mode unchanged.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case CODE_LOGIN:
                    onCancelClick();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The adapter calls this on each selection change; the title count is refreshed only in edit
     * mode, but the delete button state is always updated.
     */
    @Override
    public void onSelectCountChange(int selectedCount) {
        if (mIsEditMode) {
            mTitleBar.setSelectedNum(getCurrentShowTaskAdapter().getSelectedCount(),
                    getCurrentShowTaskAdapter().getSelectableCount());
        }

        // Example: going from 1 selected to 0 disables the delete button, and selecting any task
        // enables it again.
        if (selectedCount > 0) {
            mEditToolsDeleteBtn.setEnabled(true);
        } else {
            mEditToolsDeleteBtn.setEnabled(false);
        }
    }

    /**
     * 删除下载任务数据中包含的文件.
     * 
     */
    protected void delFiles(Uri uri, String[] projection, boolean isLoggedIn) {
        // Walks every row of the given task table; depending on the row, a file or directory is
        // removed from disk and the row is collected for a single bulk delete at the end.
        ContentResolver cr = getContext().getContentResolver();
        Cursor c = cr.query(uri, projection, null, null, null);
        if (null != c) {
            HashSet<Integer> hashSet = new HashSet<Integer>();
            try {
                if (c.moveToFirst()) {
                    do {
                        // is_delete_file equal to 1 is the per-task choice to also remove the
                        // local file; any other value keeps it on disk.
                        String local = c.getString(c.getColumnIndex("local_url"));
                        boolean isDeleteFile = c.getInt(c
                                .getColumnIndex("is_delete_file")) == 1;
                        int columnIndex = c
                                .getColumnIndex("transmitter_type");
                        // transmitter_type is optional in the projection; when the column is
                        // missing the type is null and the directory branch below is skipped.
                        String type = columnIndex >= 0 ? c.getString(columnIndex) : null;
                        File file = new File(local);
                        // Type "1" rows whose local path is a directory are deleted recursively
                        // when flagged, and the row is marked for removal either way.
                        if ("1".equals(type) && file.isDirectory()) {
                            if (isDeleteFile) {
                                FileUtils.deleteDirectory(file);
                            }
                            hashSet.add(c.getInt(c.getColumnIndex("")));
                        } else if (file.exists()) {
                            if (isDeleteFile) {
                                file.delete();
                            }
                            hashSet.add(c.getInt(c.getColumnIndex("")));
                        } else {
                            // When the local file is gone, only the temp file named by
                            // FileNameUtil.getTempFilePath is cleaned up, and only if the user is
                            // not logged in and the row is flagged; the row itself is not queued.
                            if (!isLoggedIn && isDeleteFile) {
                                File new_temp = new File(FileNameUtil.getTempFilePath(local));
                                if (new_temp.exists()) {
                                    new_temp.delete();
                                }
                            }
                        }
                    } while (c.moveToNext());
                    // The bulk delete runs only when at least one row was collected, so an empty
                    // table or only-missing files issue no delete.
                    if (!hashSet.isEmpty()) {
                        StringBuilder where = new StringBuilder();
                        where.append(TextUtils.join(",", hashSet)).append(")");
                        cr.delete(uri, where.toString(), null);
                    }
                }
            } catch (Exception e) {
                // Any exception, including a null local_url reaching new File, ends the whole pass
                // silently, and rows collected so far are not deleted; finally still closes the
                // cursor.
                return;
            }    finally {
                c.close();
            }
        }
    }

    /**
     * 响应继续暂停点击方法.
     * 
     */
    private void onMenuClick(boolean isAllPauseMode) {
        if (isAllPauseMode) {
            startMultiOperate(PAUSE_ALL_TASK);
        } else {
            startMultiOperate(START_ALL_TASK);
        }
    }

    /**
     * 执行批量操作，删除时先停止所有加载器.
     * 
     * @param operate 操作id
     */
    protected void startMultiOperate(int operate) {
        // Deletes stop all three loaders first so none of them re-query while rows are being
        // removed; pause and start leave the loaders running.
        if (operate == MULTI_DELETE_TASK || operate == MULTI_DELETE_TASK_FILES) {
            getLoaderManager().getLoader(mFailedTaskLoaderId).stopLoading();
            getLoaderManager().getLoader(mFinishedTaskLoaderId).stopLoading();
            getLoaderManager().getLoader(mProcessingTaskLoaderId).stopLoading();
        }
        // The operation id (PAUSE_ALL_TASK, START_ALL_TASK, MULTI_DELETE_TASK or
        // MULTI_DELETE_TASK_FILES) is passed to MultiOperateTask, which receives this fragment.
        new MultiOperateTask(this).execute(operate);
    }

    /**
     * 展示删除文件、目录、任务的对话框.
     * 
     */
    protected void showDelTaskDialog() {
        // The checkbox starts checked; checkbox changes go to mMultiClick and the cancel button to
        // mOnclick.
        Dialog dialog = new MultiChoiceDialogBuilder(getActivity())
                .setTitle(R.string.transferlist_del_title)
                .setMessage(R.string.transferlist_del_info)
                .setCheckBoxChecked(true)
                .setPositiveButton(R.string.ok)
                .setMultiChoiceListener(mMultiClick)
                .setNegativeButton(R.string.cancel, mOnclick).show();
        dialog.show();
        // Touching outside the dialog does not dismiss it, so the user must choose a button.
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 删除对话框监听.
     */
    DialogInterface.OnMultiChoiceClickListener mMultiClick = new DeleteChoiceListener(this);

    /**
     * 点击事件监听.
     */
    DialogInterface.OnClickListener mOnclick = new DeleteDialogClickListener(this);

    /**
     * 显示等待进度条.
     * 
     */
    final void showDialog(String operate, String message) {
        // The operate argument is not used; only the message is shown, and the dialog is kept so
        // dismissDialog can close it.
        mProgressDialog = LoadingDialog.show(getActivity(), message);
    }

    final void dismissDialog() {
        // Safe to call repeatedly: it acts only when a dialog exists and is still showing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 存放任务列表类型.
     * 
     */
    protected void saveCurrentTaskListType(int type) {
        // Written under the key "TASK_LIST_TYPE" and committed at once.
        ConfigStore2.getInstance().putInt("TASK_LIST_TYPE", type);
        ConfigStore2.getInstance().commit();
    }

    /**
     * 启动编辑模式.
     * 
     */
    public void switchEditModeByTitleRightBtn() {
        // Does nothing for an empty list, so edit mode never starts with nothing to select.
        if (!this.getCurrentShowTaskAdapter().isEmpty()) {
            showEditToolsBox();
            getCurrentShowTaskAdapter().setSelectMode(true);
            mTitleBar.setSelectedNum(0, getCurrentShowTaskAdapter().getSelectableCount());
            mTitleBar.switchToEditMode();
            // Resets the delete button to disabled and the title count to zero selected.
            onSelectCountChange(0);
        }
    }

    /**
     * 禁止DownloadGroup点击展开.
     * 
     * @param parent the ExpandableListConnector where the click happened
     * @param v the view that was clicked
     * @param groupPosition the group position that was clicked
     * @param id the row id of the group that was clicked
     * @return True if the click was handled
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Consuming every group click keeps groups from collapsing, so the expandAllGroup layout
        // holds.
        return true;
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press unhandled.
        if (view == null) {
            return false;
        }

        TransferListAdapter adapter = (TransferListAdapter)((ExpandableListView)parent)
                .getExpandableListAdapter();

        // A long press starts edit mode only when not already selecting and only on views tagged
        // with both a group and a child position; the pressed child becomes the first selection.
        if (!adapter.isSelectMode()) {
            if (null != view.getTag(R.id.TAG_GROUPPOS)
                    && null != view.getTag(R.id.TAG_CHILDPOS)) {
                showEditToolsBox();
                adapter.setSelectMode(true);
                adapter.selectChild((Integer)view.getTag(R.id.TAG_GROUPPOS),
                        (Integer)view.getTag(R.id.TAG_CHILDPOS));
                adapter.setSelectMode(true);
                mTitleBar.switchToEditMode();
                // Returning true consumes the press so no click is delivered for the same touch.
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
            int childPosition, long id) {
        // 子item点击监听
        TransferListAdapter adapter = (TransferListAdapter)parent.getExpandableListAdapter();
        // Outside select mode only children of group 110, the group onLoadFinished fills from the
        // finished-task loader, open anything; inside select mode a tap toggles the child's
        // selection and returns false.
        if (!adapter.isSelectMode()) {
            int groupId = (int)adapter.getGroupId(groupPosition);
            if (110 == groupId) {
                Cursor c = adapter.getChildCursor(groupPosition, childPosition);
                String localUrl = c.getString(c.getColumnIndex("local_url"));
                String remoteUrl = c
                        .getString(c.getColumnIndex("remote_url"));
                int columnIndex = c
                        .getColumnIndex("transmitter_type");
                String type = columnIndex >= 0 ? c.getString(columnIndex) : null;
                // 判断是否图片
                if (FileType.isImage(localUrl)) {
                    final String userName = AccountManager.getInstance().getUserName();
                    Uri uri = null;
                    if (adapter instanceof DownloadListAdapter) {
                        uri = DownloadTasks.getFinishedUri(userName, true);
                    } else {
                        uri = UploadTasks.getFinishedUri(userName, true);
                    }
                    String[] projections = {
                            "local_url",
                            "transmitter_type"
                    };
                    ImagePreviewParams params = new ImagePreviewParams(uri, projections,
                            "_id DESC",
                            calFilePostion(uri, parent, groupPosition, childPosition), 3);
                    new ImagePreviewLauncher().open(getActivity(), params);
                } else if ("1".equals(type)) {
                    PlayPathStore store = new PlayPathStore(localUrl + "");
                    String playPath = store.getString("smooth_video_playpath", "");
                    if (TextUtils.isEmpty(playPath)) {
                        ToastUtils.showToast(getContext(), R.string.video_file_notfound);
                    } else {
                        final VideoPlayerLauncher videoPluginLauncher = new VideoPlayerLauncher();
                        mVideoPluginCallback = new DownloadPluginInstallCallback(this, playPath,
                                videoPluginLauncher, remoteUrl, localUrl);
                        videoPluginLauncher.openTransmitVideo(getContext(), remoteUrl, localUrl,
                                mVideoPluginCallback);
                    }
                } else if (FileType.isVideo(localUrl)) {
                    if (!TextUtils.isEmpty(localUrl) && new File(localUrl).exists()) {
                        final VideoPlayerLauncher videoPluginLauncher = new VideoPlayerLauncher();
                        mVideoPluginCallback = new UploadPluginInstallCallback(this, localUrl,
                                videoPluginLauncher, remoteUrl);
                        videoPluginLauncher.openTransmitVideo(getContext(), remoteUrl, localUrl,
                                mVideoPluginCallback);
                    } else {
                        ToastUtils.showToast(R.string.video_file_notfound);
                    }
                }
                else {
                    openFileWithoutPlugin(localUrl);
                }
                // Returning true marks the click handled for every branch of the finished group.
                return true;
            }
        } else {
            adapter.toggleChild(groupPosition, childPosition);
        }

        return false;
    }

    /**
     * Kept as a field so the install callback passed to VideoPlayerLauncher stays referenced after
     * onChildClick returns.
     */
    private IVideoPluginInstallCallback mVideoPluginCallback;

    /**
     * Opens the file at the given local path through FileOpener with the fragment's context.
     */
    final void openFileWithoutPlugin(String localUrl) {
        FileOpener fileOpener= new FileOpener();
        fileOpener.openLocalFile(new File(localUrl), getContext());
    }

    /**
     * 计算文件在多文件中的位置.
     * 
     * @param group groupPos.
     * @param child childPos.
     * @return position.
     */
    private int calFilePostion(Uri dbUri, final ExpandableListView parent, int group, int child) {

        // Falls back to the list's child position when the row id is -1, the cursor is null or it
        // has no row; otherwise the first column of the count query becomes the start index.
        ExpandableListAdapter adapter = parent.getExpandableListAdapter();
        long childId = adapter.getChildId(group, child);
        if (childId != -1) {
            ContentResolver cr = getContext().getContentResolver();
            Cursor c = cr.query(dbUri, new String[] {
                "COUNT(0)"
            }, "", new String[] {
                String.valueOf(childId)
            }, null);
            if (null != c) {
                try {
                    if (c.moveToNext()) {
                        child = c.getInt(0);
                    }
                } finally {
                    c.close();
                }
            }
        }
        return child;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // All three loaders query with the current user's name, so the lists follow whoever
        // AccountManager reports when the loaders are created.
        String userName = AccountManager.getInstance().getUserName();
        CursorLoader loader = null;
        if (id == mFailedTaskLoaderId) {
            loader = new CursorLoader(
                    getContext(),
                    getFailedTaskUri(userName),
                    getFailedTaskProjection(),
                    null,
                    null,
                    "_id DESC");
        } else if (id == mFinishedTaskLoaderId) {
            loader = new CursorLoader(
                    getContext(),
                    getFinishedTaskUri(userName),
                    getFinishedTaskProjection(),
                    null,
                    null,
                    "_id DESC");
        } else {
            // In-progress rows sort by priority descending, and among priority 1 rows the newest
            // date comes first; e.g. priorities 2, 1(date 20), 1(date 10), 0 appear in that order.
            loader = new CursorLoader(
                    getContext(),
                    getProcessingTaskUri(userName),
                    getProcessingTaskProjection(),
                    null,
                    null,
                    "priority DESC,CASE WHEN priority=1 THEN date ELSE 0 END DESC");
        }
        // Limits content-change reloads to one delivery per 300 ms so fast progress updates do not
        // flood the list.
        loader.setUpdateThrottle(300);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Any loader finishing ends the initial loading state.
        mIsInitViewState = false;
        int id = loader.getId();
        TransferListAdapter adapter = (TransferListAdapter)mTransferList
                .getExpandableListAdapter();
        // Each loader feeds a fixed group id in the adapter: failed tasks group 106
        // (MULTI_DELETE_TASK_FILES), finished 110, in-progress 109.
        if (id == mFailedTaskLoaderId) {
            adapter.setGroupCursor(
                    MULTI_DELETE_TASK_FILES,
                    data);
        } else if (id == mFinishedTaskLoaderId) {
            adapter.setGroupCursor(
                    110,
                    data);
        } else {
            adapter.setGroupCursor(
                    109,
                    data);
            // Only the in-progress cursor reaches the downloadingCursorChanged hook.
            downloadingCursorChanged(data);
        }
        expandAllGroup();
        showListView();
        // After a batch operation the flag is cleared on the first load that follows, and the
        // loading dialog is closed one second later through DismissDialogRunnable.
        if (mInOperating) {
            mInOperating = false;
            Handler handler = new Handler();
            handler.postDelayed(new DismissDialogRunnable(this), 1000);
        }
    }

    /**
     * 有一个下载中任务状态改变的回调.
     * 
     */
    protected void downloadingCursorChanged(Cursor cursor) {
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clearing the group's cursor when a loader resets keeps the adapter from reading a cursor
        // the loader is about to close.
        TransferListAdapter adapter = (TransferListAdapter)mTransferList
                .getExpandableListAdapter();
        int id = loader.getId();
        if (id == mFailedTaskLoaderId) {
            adapter.setGroupCursor(MULTI_DELETE_TASK_FILES, null);
        } else if (id == mFinishedTaskLoaderId) {
            adapter.setGroupCursor(110, null);
        } else {
            adapter.setGroupCursor(109, null);
        }
    }

    protected void hideEmptyView() {
        mEmptyView.setVisibility(View.GONE);
    }

    protected void showEmptyView() {
        mEmptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReloadBtnClick() {
        // The adapter's reload button always asks the subclass for RELOAD_ALL_TASK.
        operateTask(RELOAD_ALL_TASK);
    }

    /**
     * Same mapping as the running-state button: pause mode pauses all tasks, otherwise all tasks
     * are started.
     */
    @Override
    public void onRunningStateClick(boolean isAllPauseMode) {
        if (isAllPauseMode) {
            startMultiOperate(PAUSE_ALL_TASK);
        } else {
            startMultiOperate(START_ALL_TASK);
        }
    }

    @Override
    public void onFragmentChanged(boolean hide) {
        // Becoming visible always leaves edit mode first.
        if (!hide) {
            this.onCancelClick();
        }
        if (mTitleBar == null || mEmptyView == null) {
            return;
        }
        // The title bar's right (edit) button is disabled while the empty view is on screen and
        // enabled otherwise.
        if (mEmptyView.isShown()) {
            mTitleBar.setRightEnable(false);
        } else {
            mTitleBar.setRightEnable(true);
        }
    }

    // 退出编辑模式
    @Override
    public void onCancelClick() {
        // Null checks let this run before views exist, for example from onFragmentChanged or
        // onActivityResult.
        if (mTitleBar != null) {
            mTitleBar.switchToNormalMode();
            mTitleBar.setCenterLabel(R.string.tab_transferlist);
        }
        if (mTransferList != null) {
            TransferListAdapter adapter = (TransferListAdapter)mTransferList
                    .getExpandableListAdapter();
            adapter.setSelectMode(false);
        }
        hideEditToolsBox();
    }

    @Override
    public void onSelectAllClick() {
        // Acts as a toggle: if everything is already selected the selection is cleared, otherwise
        // all tasks are selected.
        if (getCurrentShowTaskAdapter().isAllSelected()) {
            getCurrentShowTaskAdapter().clearSelection();
        } else {
            getCurrentShowTaskAdapter().selectAll();
        }
    }

    @Override
    public boolean onBackKeyPressed() {
        // Back first leaves select mode and consumes the key; only outside select mode does the
        // base class handle it.
        if (mTitleBar != null && mTitleBar.isSelectedMode()) {
            this.onCancelClick();
            return true;
        }
        return super.onBackKeyPressed();
    }

	@Override
	public void onPopupWindowItemClicked(View anchorView, int position, int id) {
		
	}

	
}
