package com.baidu.cloudenterprise.message;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.CloudApplication;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.BaseFragment;
import com.baidu.cloudenterprise.base.ErrorCodeHandler;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.cloudfile.OpenFileActivity;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;
import com.baidu.cloudenterprise.message.api.NoticeTasks;
import com.baidu.cloudenterprise.message.api.model.ListNoticeResultBean;
import com.baidu.cloudenterprise.message.storage.db.MessageContract.MessageInfo;
import com.baidu.cloudenterprise.message.storage.db.MessageContract.MessageInfo.MessageInfoQuery;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.view.IPagerFragment;
import com.baidu.cloudenterprise.widget.EmptyView;
import com.baidu.cloudenterprise.widget.ToastUtils;
import com.baidu.cloudenterprise.widget.pulldownlistview.PullWidgetListView;
import com.baidu.cloudenterprise.widget.titlebar.ITitleBarSelectedModeListener;

import java.util.HashSet;

/**
 * 消息列表面板
 */
public class BaseNoticeFragment extends BaseFragment implements LoaderCallbacks<Cursor>, OnItemClickListener, OnItemLongClickListener, IPagerFragment, ITitleBarSelectedModeListener {

    private static final String REFRESH_KEY = "list_notice_refresh_key";

    /**
     * The two loader ids must differ; the callbacks tell the loaders apart by id.
     */
    private static final int MESSAGE_LOADER_ID = 1;

    private static final int MESSAGE_COUNT_LOADER_ID = 2;
    private static final String TAG = "BaseNoticeFragment";

    protected BaseMessageListAdapter mAdapter;

    protected PullWidgetListView mListView;

    protected EmptyView mEmptyView;

    protected ScrollView mEmptyScrollView;

    private int mChoiceMode = ListView.CHOICE_MODE_NONE;

    protected HashSet<String> mSelectedItems;

    protected LinearLayout mBottomBarView;

    protected Button mDeleteButton;

    protected boolean mHasMore = false;

    /**
     * Only first-page results update the empty or content view and mark notices read.
     */
    protected boolean mIsFirstPage = true;

    /**
     * Subclasses set this in their constructor. It picks the server list, the local table uri, the
     * adapter and the read-marking type, so it must be set before onCreateView.
     */
    protected int mNoticeType = 1;

    /**
     * This becomes true when any list response arrives, and false again when page 0 is requested.
     */
    protected boolean mIsFristReqComplete = false;

    public void setIndex(int index) {
        mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }

    /** 消息列表数据请求 */
    final ResultReceiver mListNoticeResultReceiver = new ListNoticeResultReceiver(this, new Handler());

    /** 删除消息请求 */
    final ResultReceiver mDeleteNoticeResultReceiver = new DeleteNoticeResultReceiver(this, new Handler());

    /** 点击消息链接请求 */
    final ResultReceiver mSendActionResultReceiver = new SendActionResultReceiver(this, new Handler());

    /** pageIndex */
    protected int mIndex;

    protected OnNewMessageRecListener mOnNewMessageRecListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mLayoutView = inflater.inflate(R.layout.fragment_message_notice, null, false);
        return mLayoutView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initTitleBar(view);

        initView(view);

        // Every view creation starts with an empty selection set.
        mSelectedItems = new HashSet<String>();
    }

    final void markRead() {

        NoticeTasks.markNoticeRead(new ApiParams(BaseApplication.getContext(), null), mNoticeType);

    }

    private void initTitleBar(View view) {

        // The host activity must be a MessageNoticeActivity, because the title bar is borrowed
        // from it. Any other host throws ClassCastException here.
        mTitleBar = ((MessageNoticeActivity) getActivity()).getTitleBar();

    }

    protected void initView(View view) {

        mEmptyScrollView = (ScrollView) view.findViewById(R.id.empty);

        mEmptyView = (EmptyView) view.findViewById(R.id.empty_view);
        mEmptyView.setRefreshListener(new ReloadClickListener(this));
        // 这里隐藏mEmptyScrollView，只是隐藏空页面部分
        mEmptyScrollView.setVisibility(View.GONE);

        mListView = (PullWidgetListView) view.findViewById(R.id.listview);

        initListAdapter();

        mListView.setIsRefreshable(true);
        mListView.showLoadMoreFooter();

        mListView.setKeyOfRefreshCompleteTime(REFRESH_KEY);

        mListView.setOnItemLongClickListener(this);

        mListView.setOnItemClickListener(this);

        initRefreshListener();

        setupBottomBar(view);

        // 请求第一页数据
        listMessages(0);

        // 初始化消息数据加载loader
        getLoaderManager().initLoader(MESSAGE_LOADER_ID, null, this);
        // The unread-count loader runs only when "new_message_tip" is on, and it defaults to on.
        // Without it, onNewMessageRec is never called.
        if (ConfigStore2.getInstance().getBoolean("new_message_tip", true)) {
            // 初始化新消息检测loader
            getLoaderManager().initLoader(MESSAGE_COUNT_LOADER_ID, null, this);
        }
    }

    private void setupBottomBar(View view) {

        ViewStub stub = (ViewStub) view.findViewById(R.id.bottom_view_stub);
        stub.setLayoutResource(R.layout.message_edit_bottom_bar_layout);
        stub.inflate();

        // These ids exist only after stub.inflate() has replaced the stub with the bar layout, so
        // this lookup must stay after it.
        mBottomBarView = (LinearLayout) findViewById(R.id.root_bottom_bar);
        mBottomBarView.setVisibility(View.GONE);

        mDeleteButton = (Button) findViewById(R.id.btn_to_delete);
        mDeleteButton.setOnClickListener(new DeleteClickListener(this));
    }

    /** 初始化列表适配器 */
    protected void initListAdapter() {
        mAdapter = new BaseMessageListAdapter(getActivity(), mListView, mNoticeType);
        mListView.setAdapter(mAdapter);
    }

    /** 初始化列表下拉刷新监听器 */
    protected void initRefreshListener() {
        NoticePullListener listener = new NoticePullListener(this);
        mListView.setOnPullListener(listener);
    }

    protected void listMessages(int start) {

        // Starting at 0 resets paging. The completion flag goes false so loader results cannot
        // switch views before the server answers. The loading screen appears only when no rows
        // exist, so cached rows stay visible during a pull refresh.
        if (start == 0) {
            mIsFirstPage = true;
            mIsFristReqComplete = false;
            mHasMore = false;
            if (mAdapter.getCount() == 0) {

                showEmptyLoading();

            }

        } else {
            mIsFirstPage = false;
        }

        // Pages are 30 notices each, and start is the row offset.
        NoticeTasks.listNotices(new ApiParams(getActivity(), mListNoticeResultReceiver), mNoticeType,
                start, 30);
    }

    protected void showEmptyLoading() {
        mEmptyScrollView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);

        mEmptyView.setLoading(R.string.loading);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String clouduser = AccountManager.getInstance().getUserName();
        CursorLoader loader = null;
        Uri uri = MessageInfo.buildUriByType(mNoticeType, clouduser);
        // The count loader selects only unread rows. The main loader selects all rows, newest
        // first by message_ctime.
        if (MESSAGE_COUNT_LOADER_ID == id) {
            loader = new CursorLoader(CloudApplication.getContext(), uri, MessageInfoQuery.PROJECTION,
                    "message_is_read=0", null, null);
        } else {
            loader = new CursorLoader(CloudApplication.getContext(), uri, MessageInfoQuery.PROJECTION, null, null,
                    "message_ctime desc");
        }

        // Content changes are delivered at most once per 400 ms, which batches bursts of inserts
        // into one reload.
        loader.setUpdateThrottle(400L);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // 检测新消息
        if (loader.getId() == MESSAGE_COUNT_LOADER_ID) {
            // Any unread row fires the callback. It fires again on every reload while unread rows
            // remain.
            if (data != null && data.getCount() > 0 && mOnNewMessageRecListener != null) {
                // 有新消息
                mOnNewMessageRecListener.onNewMessageRec(BaseNoticeFragment.this);
            }

        } else {// 数据加载
            if (data != null) {
                // Until the first list response arrives, a non-null cursor leaves the view state
                // alone. That way an empty local table does not flash the empty page while the
                // request is still loading.
                if (mIsFristReqComplete) {
                    if (data.getCount() > 0) {

                        updateContentView(false);
                    } else {
                        updateContentView(true);
                    }

                }

            } else {
                // A null cursor shows the empty page even before the first response.
                updateContentView(true);
            }
            mAdapter.swapCursor(data);

            int selectsize = mSelectedItems.size();

            mTitleBar.setSelectedNum(selectsize, mAdapter.getCount());
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // 新消息检测不处理
        if (loader.getId() == MESSAGE_LOADER_ID) {
            mAdapter.swapCursor(null);
        }
    }

    /** 更新视图 */
    protected void updateContentView(boolean isEmpty) {
        // The title bar is shared between tabs, so only the current tab may change its right
        // button.
        if (mOnNewMessageRecListener != null && mOnNewMessageRecListener.isCurTab(mIndex)) {
            mTitleBar.setRightEnable(!isEmpty);
        }

        if (isEmpty) {
            // 空布局
            mEmptyView.setLoadNoData(R.string.message_list_empty, R.drawable.message_empty_no_data);
            mEmptyView.setRefreshVisibility(View.VISIBLE);
            mEmptyScrollView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mEmptyScrollView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        // A long press while already editing is consumed without change. During a refresh it
        // returns false, so the press is not consumed.
        boolean ret = true;
        if (mChoiceMode == ListView.CHOICE_MODE_MULTIPLE) {
            return ret;
        }
        if (mListView.isRefreshing()) {
            return false;
        }

        setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setItemChecked(position, true);

        // Adapter positions exclude the list's header views. Selection subtracts them, while
        // setItemChecked takes the raw list position.
        selectItem(position - mListView.getHeaderViewsCount(), false);

        return ret;
    }

    public void setChoiceMode(int mode) {

        // Setting the same mode is a no-op, so the bar animation is never replayed.
        if (mChoiceMode == mode) {
            return;
        }
        mChoiceMode = mode;
        mListView.setChoiceMode(mode);

        if (mChoiceMode == ListView.CHOICE_MODE_MULTIPLE) {
            // Pull refresh is off while editing and comes back when editing ends.
            mListView.setIsRefreshable(false);
            Animation animation = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.bottom_bar_show);
            mBottomBarView.setVisibility(View.VISIBLE);
            mBottomBarView.startAnimation(animation);

            mTitleBar.switchToEditMode();
            mTitleBar.setSelectedNum(0, mAdapter.getCount());

            setEditButtonsEnable(false);
        } else {
            // Leaving multi-select mode always empties the selection.
            mSelectedItems.clear();
            mListView.setIsRefreshable(true);
            mBottomBarView.setVisibility(View.GONE);

            mTitleBar.switchToNormalMode();
        }

    }

    /**
     * This toggles the row's key. With keepSelectedStatus true it only adds, which select-all
     * relies on.
     */
    private void selectItem(int pos, boolean keepSelectedStatus) {

        Cursor cursor = (Cursor) mAdapter.getItem(pos);

        // Column 1 of MessageInfoQuery.PROJECTION is the selection key. It must keep its place in
        // the projection order.
        String tid = cursor.getString(1);
        // 选择
        if (!mSelectedItems.contains(tid)) {
            mSelectedItems.add(tid);
        } else if (!keepSelectedStatus) {
            mSelectedItems.remove(tid);
        }

        if (mSelectedItems.size() != 0) {
            setEditButtonsEnable(true);
        } else {
            setEditButtonsEnable(false);
        }

        mTitleBar.setSelectedNum(mSelectedItems.size(), mAdapter.getCount());

    }

    /**
     * 设置删除按钮的可用状态
     * 
     * @param status
     *            按钮的可编辑状态
     */
    private void setEditButtonsEnable(boolean status) {
        mDeleteButton.setEnabled(status);
    }

    /** 标题栏右侧按钮点击后切换到编辑模式 */
    public void switchEditModeByTitleRightBtn() {
        if (mAdapter.getCount() != 0) {
            setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        if (mChoiceMode == ListView.CHOICE_MODE_NONE) {
            // parent.getAdapter() wraps the headers, so the raw position is correct here.
            Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
            if (cursor != null) {
                // A non-empty column 9 wins and is sent to the server. Otherwise a file opens only
                // when it has a name and a non-zero size. Anything else does nothing.
                String extrainfo = cursor.getString(9);
                String filename = cursor.getString(7);
                long costfilesize = cursor.getLong(8);
                if (!TextUtils.isEmpty(extrainfo)) {

                    NoticeTasks.sendAction(
                            new ApiParams(BaseApplication.getContext(), mSendActionResultReceiver), extrainfo);

                } else if (!TextUtils.isEmpty(filename) && 0 != costfilesize) {
                    OpenFileActivity.startActivity(getActivity(), filename, costfilesize);
                }
            }
            // This is recorded for every tap outside edit mode, even when nothing opens.
            StatisticsReporter.getInstance().record("jump_to_target_from_message_notification");

        } else {
            selectItem(position - mListView.getHeaderViewsCount(), false);
        }
    }

    private void selectOrDeselectAll() {

        int shift = mListView.getHeaderViewsCount();
        // When every row is selected this clears all; otherwise it selects all. For example, 5
        // rows with 5 selected clears, and 5 rows with 4 selected selects all five.
        if (mSelectedItems.size() == mAdapter.getCount()) {// 取消全选
            mSelectedItems.clear();
            setEditButtonsEnable(false);

            for (int i = 0; i < mAdapter.getCount(); i++) {
                // List check positions are shifted by the header count, the same way as in
                // onItemLongClick.
                mListView.setItemChecked(i + shift, false);
            }

            mTitleBar.setSelectedNum(0, mAdapter.getCount());
        } else {// 全选

            for (int i = 0; i < mAdapter.getCount(); i++) {
                selectItem(i, true);
                mListView.setItemChecked(i + shift, true);
            }

            setEditButtonsEnable(true);
        }

    }

    @Override
    public boolean onBackKeyPressed() {
        // Back is consumed only when it ends editing.
        boolean eat = mChoiceMode != ListView.CHOICE_MODE_NONE;
        if (mChoiceMode != ListView.CHOICE_MODE_NONE) {
            setChoiceMode(ListView.CHOICE_MODE_NONE);
        }
        return eat;
    }

    @Override
    public void onCancelClick() {
        setChoiceMode(ListView.CHOICE_MODE_NONE);

    }

    @Override
    public void onSelectAllClick() {

        selectOrDeselectAll();

    }

    @Override
    public void onFragmentChanged(boolean isShowing) {

        // Hiding the tab cancels editing. Showing it marks notices read and enables the edit
        // button only when the empty page is not shown.
        if (!isShowing) {
            onCancelClick();
        } else {
            markRead();
            if (mTitleBar != null && mEmptyView != null) {
                // isShown is true only if the empty view and all its ancestors are visible, so it
                // follows mEmptyScrollView.
                if (mEmptyView.isShown()) {
                    mTitleBar.setRightEnable(false);
                } else {
                    mTitleBar.setRightEnable(true);
                }
            }

        }
    }

    public void setOnNewMessageRecListener(OnNewMessageRecListener listener) {
        mOnNewMessageRecListener = listener;
    }

    /**
     * Hosts use this to learn of unread notices and to report which tab index is current.
     */
    public interface OnNewMessageRecListener {

        public void onNewMessageRec(BaseNoticeFragment fragment);

        public boolean isCurTab(int index);
    }

    /** 删除消息列表数据回调接收器 */
    static class DeleteNoticeResultReceiver extends WeakRefResultReceiver<BaseNoticeFragment> {

        /**
         * 构造方法
         * 
         * @param reference
         *            弱引用的消息面板
         * @param handler
         *            发起请求的线程handler
         */
        public DeleteNoticeResultReceiver(BaseNoticeFragment reference, Handler handler) {
            super(reference, handler);
        }

        @Override
        protected void onResult(BaseNoticeFragment reference, int resultCode, Bundle data) {

            // The receiver holds the fragment weakly. Results are dropped once the fragment is
            // gone or its activity is finishing.
            if (reference != null && reference.getActivity() != null && !reference.getActivity().isFinishing()) {

                // The deleting state is cleared for every result code.
                reference.mAdapter.clearDeleting();
                switch (resultCode) {
                // Result code 2 carries either a network error or an error number. Other codes are
                // ignored.
                case 2:

                    if (ResultUtils.hasNetworkError(data)) {
                        // 网络异常
                        ToastUtils.showToast(R.string.network_exception_message);
                    } else {
                        if (data.containsKey("com.baidu.cloudenterprise.ERROR")) {
                            int errorno = data.getInt("com.baidu.cloudenterprise.ERROR");
                            ErrorCodeHandler.handleErrorCode(errorno);
                        } else {
                            // 未知异常
                            ToastUtils.showToast(R.string.network_exception_message);
                        }
                    }
                    break;
                default:
                    break;
                }

            }
        }
    }

    /** 列表消息数据回调接收器 */
    static class ListNoticeResultReceiver extends WeakRefResultReceiver<BaseNoticeFragment> {

        /**
         * 构造方法
         * 
         * @param reference
         *            弱引用的消息面板
         * @param handler
         *            发起请求的线程handler
         */
        public ListNoticeResultReceiver(BaseNoticeFragment reference, Handler handler) {
            super(reference, handler);
        }

        @Override
        protected void onResult(BaseNoticeFragment reference, int resultCode, Bundle data) {
            if (reference != null && reference.getActivity() != null && !reference.getActivity().isFinishing()) {
                // Any result opens the loader gate and stops the refresh indicator.
                reference.mIsFristReqComplete = true;
                reference.mListView.onRefreshComplete(true);
                switch (resultCode) {
                case 1:
                    if (data.containsKey("com.baidu.cloudenterprise.RESULT")) {
                        ListNoticeResultBean result = data
                                .getParcelable("com.baidu.cloudenterprise.RESULT");
                        if (result != null) {

                            // The footer hides load-more when the server reports no more pages.
                            reference.mListView.setLoadMoreFinished(result.mHasMore);
                            reference.mHasMore = result.mHasMore;

                            if (reference.mIsFirstPage) {
                                // Only the first page decides empty versus content, using the
                                // server's count.
                                reference.updateContentView(!(result.mCount != 0));
                                // Notices are marked read only when the page has some and this tab
                                // is current.
                                if (result.mCount > 0
                                        && reference.mOnNewMessageRecListener != null
                                        && reference.mOnNewMessageRecListener
                                                .isCurTab(reference.mIndex)) {
                                    reference.markRead();
                                }
                            }

                        }
                    }
                    break;
                case 2:

                    if (ResultUtils.hasNetworkError(data)) {
                        // 网络异常
                        ToastUtils.showToast(R.string.network_exception_message);
                    } else {
                        if (data.containsKey("com.baidu.cloudenterprise.ERROR")) {
                            int errorno = data.getInt("com.baidu.cloudenterprise.ERROR");
                            ErrorCodeHandler.handleErrorCode(errorno);
                        } else {
                            // 未知异常
                            ToastUtils.showToast(R.string.network_exception_message);
                        }
                    }

                    // On failure the empty page gets its no-data text and refresh button.
                    // Visibility is not changed here, so it shows only if already visible.
                    reference.mEmptyView.setLoadNoData(R.string.message_list_empty,
                            R.drawable.message_empty_no_data);
                    reference.mEmptyView.setRefreshVisibility(View.VISIBLE);

                    // The footer is restored with the last known hasMore.
                    reference.mListView.setLoadMoreFinished(reference.mHasMore);
                    break;
                default:
                    break;
                }
            }
        }
    }

    /** 点击通知中的链接项请求回调接收器 */
    static class SendActionResultReceiver extends WeakRefResultReceiver<BaseNoticeFragment> {

        /**
         * 构造方法
         * 
         * @param reference
         *            弱引用的消息面板
         * @param handler
         *            发起请求的线程handler
         */
        public SendActionResultReceiver(BaseNoticeFragment reference, Handler handler) {
            super(reference, handler);
        }

        @Override
        protected void onResult(BaseNoticeFragment reference, int resultCode, Bundle data) {

            if (reference != null && reference.getActivity() != null && !reference.getActivity().isFinishing()) {

                switch (resultCode) {
                case 1:
                    // On success the result string, if any, is shown as a toast.
                    if (data != null && data.containsKey("com.baidu.cloudenterprise.RESULT")) {
                        String message = data.getString("com.baidu.cloudenterprise.RESULT");
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtils.showToast(message);
                        }
                    }
                    break;
                case 2:

                    if (ResultUtils.hasNetworkError(data)) {
                        // 网络异常
                        ToastUtils.showToast(R.string.network_exception_message);
                    } else {

                        if (data != null && data.containsKey("com.baidu.cloudenterprise.ERROR")) {
                            int errorno = data.getInt("com.baidu.cloudenterprise.ERROR");
                            ErrorCodeHandler.handleErrorCode(errorno);
                        } else {
                            // 未知异常
                            ToastUtils.showToast(R.string.network_exception_message);
                        }
                    }

                    break;
                default:
                    break;
                }

            }
        }
    }

}
