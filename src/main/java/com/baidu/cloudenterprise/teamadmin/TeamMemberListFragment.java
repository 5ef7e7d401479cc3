/*
 * Lets the user browse the team's group tree and pick people or groups to share a file with, for
 * the operation type passed in the arguments. Each level is shown by showMemberListInPath, which
 * starts a CursorLoader on that level's content URI and queues a server sync. The sync result
 * comes back through GetTeamMemberListResultReceiver, which calls getListFinished or
 * showEmptyError, while onLoadFinished swaps new cursors into the adapter. Opening a group pushes
 * the parent path, list position and header state onto three stacks, and onBackKeyPressed pops
 * them together. Selections live in SelectMemberPresenter, and notifySelectedChanged makes the
 * loader requery so the rows show the new selection.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.cloudenterprise.CloudApplication;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.account.EnterpriseInfo;
import com.baidu.cloudenterprise.base.BaseFragment;
import com.baidu.cloudenterprise.base.ErrorCodeHandler;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.cloudfile.api.model.ShareUserItemInfo;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.teamadmin.api.TeamAdminJobs;
import com.baidu.cloudenterprise.teamadmin.storage.db.TeamMemberDb;
import com.baidu.cloudenterprise.teamadmin.storage.db.TeamMembers;
import com.baidu.cloudenterprise.widget.EmptyView;
import com.baidu.cloudenterprise.widget.ToastUtils;
import com.baidu.cloudenterprise.widget.dialog.BaseDialogBuilder;
import com.baidu.cloudenterprise.widget.pulldownlistview.PullWidgetListView;
import com.baidu.cloudenterprise.widget.titlebar.CloseButtonTitleBar;
import com.baidu.cloudenterprise.widget.titlebar.ICommonTitleBarClickListener;
import com.baidu.cloudenterprise.widget.titlebar.ITitleBarCloseBtnClickListener;

import java.util.Locale;
import java.util.Stack;

/**
 * 显示所有成员群组列表的Fragment
 *
 */
public class TeamMemberListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener, AdapterView.OnItemClickListener, ISelectMemberView, OnSelectViewClickListener,
        ICommonTitleBarClickListener, ITitleBarCloseBtnClickListener {

    public static final String TAG = "TeamMemberListFragment";

    /**
     * Key under which loadCursorData stores the content URI in the loader arguments;
     * onCreateLoader reads it back.
     */
    public static final String EXTRA_URI = "extra_uri";

    /**
     * Argument giving the starting path; initArguments strips a trailing separator from it.
     */
    public static final String EXTRA_PARENT_PATH = "extra_parent_path";

    public static final String EXTRA_PARENT_ID = "extra_parent_id";

    /**
     * When true, statistics records a first-time-add event once the members are saved.
     */
    public static final String EXTRA_FIRST_ADD = "extra_first_add";

    /** parent path */
    String mCurrentParentPath = "/";

    /** parent GroupId */
    long mCurrentParentId = 0;

    /** 头view的checkBox状态 **/
    private CheckBoxStatus mHeadViewCheckBoxStatus;

    /** 当前文件夹下的成员个数 **/
    private int mHeadViewSumNum;

    /**
     * The header view is added on top of the adapter rows, so click positions must be shifted by
     * the header count.
     */
    private PullWidgetListView mListView;

    /**
     * Set when a level is entered or left; updateContentView clears it and scrolls to the top once
     * non-empty content arrives.
     */
    private boolean mIsEnterDir;

    /** 列表头View */
    private View mHeaderView;

    /** 记录上一页的checkbox状态和成员个数的状态栈 */
    protected Stack<Pair<CheckBoxStatus, Integer>> mHeadViewStatusHistory;

    private TextView mHeaderViewName;

    private TextView mHeaderViewNumber;

    /**
     * Cleared by sendRequestJob and set by the result receiver; an empty cursor shows the
     * empty-members text only after this is true.
     */
    boolean mIsServerLoadFinish;

    /**
     * Set by refreshAdapter once a cursor has arrived; getListFinished counts database rows only
     * after that.
     */
    private boolean mIsLocalLoadFinish;

    /**
     * Set on a failed sync so refreshAdapter keeps the error view instead of showing the
     * empty-members text.
     */
    boolean mIsNetworkError = false;
    /**
     * 自定义CursorAdapter
     */
    TeamMemberListAdapter mCursorAdapter;

    /**
     * 当前页面结果呈现为空
     */
    private TextView mMemberEmptyView;

    /**
     * Holds the loading and error states; each state change shows either it or the list, never
     * both.
     */
    private ScrollView mEmptyScrollView;

    private EmptyView mEmptyView;

    /**
     * 记录点击回退键时间，返回键点击过快时防抖
     */
    private long mBackClickTime;

    protected CloseButtonTitleBar mTitleBar;

    /** 记录每一层列表位置的栈 */
    private Stack<Pair<Integer, Integer>> mListViewPositions;

    /** 回退后加载完成时待恢复的列表位置 */
    private Pair<Integer, Integer> mListViewPosition;

    /** 头checkBox * */
    private CheckBox mHeadViewCheckbox;

    /** 文件id */
    long mFileId;

    /** 类型 */
    private int mOperType;

    /** 共享标识 */
    int mShare;

    /**
     * Bottom bar of chosen members, handed to the presenter through getSelectedView.
     */
    private SelectedMembersLayout mTeamLayout;

    private View mBottomEmptyView;

    /** 一些人/组选择的逻辑 */
    SelectMemberPresenter mPresenter;

    /**
     * The Handler is created when the fragment is constructed, so results are delivered on that
     * thread's looper.
     */
    final GetTeamMemberListResultReceiver mGetTeamMemberListResultReceiver =
            new GetTeamMemberListResultReceiver(this, new Handler());

    /**
     * TeamMemberListFragment的Factory方法<br>
     *
     * @param args 参数
     * @return 新的<code>TeamMemberListFragment</code>
     */
    public static TeamMemberListFragment newInstance(final Bundle args) {
        // Arguments must be set before onCreate, where initArguments reads them.
        TeamMemberListFragment fragment = new TeamMemberListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both run in onCreate, so the path, id, operation type and history stacks are ready
        // before onViewCreated builds views.
        initArguments();
        initParams();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mLayoutView = inflater.inflate(R.layout.fragment_team_member_list, null, false);
        return mLayoutView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header must be inflated before initView adds it to the list, and updateHeadView
        // needs the adapter that initView creates.
        initTitleBar(view);
        iniHeaderView();
        initView(view);
        updateHeadView();
        updateTitleBar();
    }

    /**
     * 初始化View
     *
     * @param view
     */
    private void initView(View view) {
        mMemberEmptyView = (TextView)view.findViewById(R.id.member_empty_text);
        mEmptyScrollView = (ScrollView) view.findViewById(R.id.empty);
        mEmptyView = (EmptyView) view.findViewById(R.id.empty_view);

        // The retry button in the error view re-runs the load for the current level.
        mEmptyView.setRefreshListener(new NetworkRetryClickListener(this));
        mEmptyScrollView.setVisibility(View.GONE);

        mListView = (PullWidgetListView) view.findViewById(R.id.listview);
        mListView.setOnItemClickListener(this);
        mCursorAdapter = new TeamMemberListAdapter(getActivity(), mListView);
        mListView.setAdapter(mCursorAdapter);
        mListView.addHeaderView(mHeaderView);
        mCursorAdapter.setActionListener(new MemberCheckClickListener(this));

        mTeamLayout = (SelectedMembersLayout) findViewById(R.id.selected_view);
        mTeamLayout.setOnSelectViewClickListener(this);
        mBottomEmptyView = findViewById(R.id.bottom_empty_view);

        // The presenter runs its own loader under id 1 and is told of selection changes through
        // addSelected and removeSelected.
        mPresenter = new SelectMemberPresenter(this);

        getLoaderManager().initLoader(1, null, mPresenter);
        // First load, for the path given in the arguments or the root.
        showMemberListInPath(mCurrentParentPath, mCurrentParentId);
    }

    /**
     * 加载列表并刷新界面
     * 
     * @param path 路径
     * @param groupId 组id
     */
    final void showMemberListInPath(String path, long groupId) {
        // The local cursor shows cached rows at once while the server sync refreshes the table
        // behind it.
        loadCursorData(path);
        sendRequestJob(path, groupId);
    }

    /**
     * 加载列表
     * 
     * @param path 路径
     */
    private void loadCursorData(final String path) {
        Bundle b = new Bundle();
        String userName = AccountManager.getInstance().getUserName();
        // An empty path means the root, "/".
        String path2 = TextUtils.isEmpty(path) ? "/" : path;
        // Each path gets its own URI, scoped by operation type and user name, so each level's rows
        // come from a separate query.
        Uri fileUri = TeamMembers.buildOperaUri(path2, mOperType, userName);
        b.putParcelable(EXTRA_URI, fileUri);
        @SuppressWarnings("unchecked")
        Loader<Cursor> loader = getLoaderManager().getLoader(getLoaderId(path2));
        if (loader != null) {
            getLoaderManager().restartLoader(getLoaderId(path2), b, this);
        } else {
            getLoaderManager().initLoader(getLoaderId(path2), b, this);
        }

    }

    /**
     * 发起网络请求
     * 
     * @param path 路径
     * @param groupId 群组id
     */
    private void sendRequestJob(final String path, long groupId) {
        // Clearing the flags before every sync stops a result from the previous level from showing
        // the empty-members text for this one.
        mIsServerLoadFinish = false;
        mIsLocalLoadFinish = false;
        mIsNetworkError = false;
        showEmptyLoading();

        // The job's result comes back through mGetTeamMemberListResultReceiver.
        TeamAdminJobs.enqueueMemberUpdate(new ApiParams(getContext(), mGetTeamMemberListResultReceiver), path, groupId);

    }

    /**
     * 网络&数据库同步完成
     */
    final void getListFinished() {
        // The sync writes through team_members URIs above the opera URI the loader watches; a
        // resolver that only tells observers of the changed URI and its ancestors (Robolectric's)
        // would leave the loader on its old cursor, so the loader's URI is told directly.
        notifySelectedChanged();
        // The empty check waits for the local cursor; before that refreshAdapter will decide when
        // the cursor arrives.
        if(mIsLocalLoadFinish) {
            int count = new TeamMemberDb(AccountManager.getInstance().getUserName()).countTeamMembers(getContext(), mCurrentParentPath);
            updateContentView(count == 0);
        }
    }

    /**
     * 初始化标题栏
     * 
     * @param view
     */
    private void initTitleBar(final View view) {
        mTitleBar = new CloseButtonTitleBar(getActivity(), view);
        mTitleBar.setTopTitleBarClickListener(this);
        mTitleBar.setCloseButtonListener(this);
        mTitleBar.setRightButtonResource(R.drawable.title_search_button_selector);
        mTitleBar.setRightLayoutVisible(true);
        mTitleBar.setBackLayoutVisible(true);
        // Type 1 is view, 2 upload and 3 edit; any other type leaves the centre label unset.
        switch (mOperType) {
            case 1:
                mTitleBar.setCenterLabel(R.string.team_member_list_activity_title_view);

                break;
            case 2:
                mTitleBar.setCenterLabel(R.string.team_member_list_activity_title_upload);

                break;
            case 3:
                mTitleBar.setCenterLabel(R.string.team_member_list_activity_title_edit);

                break;
            default:
                break;
        }
    }

    /**
     * 初始化listview的第一个View
     */
    private void iniHeaderView() {

        mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.team_member_list_headview, null);
        mHeaderViewName = (TextView) mHeaderView.findViewById(R.id.group_name);
        mHeaderViewNumber = (TextView) mHeaderView.findViewById(R.id.group_number);
        mHeadViewCheckbox = (CheckBox) mHeaderView.findViewById(R.id.checkbox);

        // Clicks on the header go to onClick instead of onItemClick.
        mHeaderView.setOnClickListener(this);
        // If the group already has a share user with this operation, the header is locked as
        // DisableChecked. Otherwise it is checked only when the group is already a share user.
        boolean isDisable = new TeamMemberDb(AccountManager.getInstance().getUserName())
                .hasShareUserWithOperation(getContext(), mCurrentParentId, mOperType);
        if (!isDisable) {
            boolean isSelected = new TeamMemberDb(AccountManager.getInstance().getUserName())
                    .hasShareUser(getContext(), mCurrentParentId);
            mHeadViewCheckBoxStatus = getCheckBoxStatus(isSelected, isDisable);
        } else {
            mHeadViewCheckBoxStatus = getCheckBoxStatus(false, isDisable);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_view:
                // DisableChecked falls to default, so a locked header ignores taps.
                switch (mHeadViewCheckBoxStatus) {
                    case EnableChecked:
                        mHeadViewCheckBoxStatus = CheckBoxStatus.EnableUnChecked;
                        mHeadViewCheckbox.setEnabled(true);
                        mHeadViewCheckbox.setChecked(false);
                        // The adapter shows every row as selected-and-locked while the whole group
                        // is chosen, and as normal otherwise.
                        mCursorAdapter.setAllDisableSelected(false);
                        mPresenter.removeSelected(mCurrentParentId);
                        notifySelectedChanged();
                        break;
                    case EnableUnChecked:
                        mHeadViewCheckBoxStatus = CheckBoxStatus.EnableChecked;
                        mHeadViewCheckbox.setEnabled(true);
                        mHeadViewCheckbox.setChecked(true);
                        mCursorAdapter.setAllDisableSelected(true);
                        // The whole current group is added as one group entry, named from the
                        // header text.
                        ShareUserItemInfo itemInfo = new ShareUserItemInfo();
                        itemInfo.mId = mCurrentParentId;
                        itemInfo.mName = mHeaderViewName.getText().toString();
                        itemInfo.mIsGroup = true;
                        mPresenter.addSelected(itemInfo);
                        notifySelectedChanged();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;

        }
    }

    /**
     * 根据选中和不可用标记获取checkBox状态
     * @param selected 是否选中
     * @param isDisable 是否不可用
     * @return checkBox状态
     */
    private CheckBoxStatus getCheckBoxStatus(final boolean selected, final boolean isDisable) {
        // Selected wins over disabled: (true, true) gives EnableChecked, (false, true) gives
        // DisableChecked, and (false, false) gives EnableUnChecked.
        return selected ? CheckBoxStatus.EnableChecked : isDisable ? CheckBoxStatus.DisableChecked
                : CheckBoxStatus.EnableUnChecked;

    }

    /**
     * 更新头View文件夹名和成员个数
     */
    private void updateHeadView() {

        // At the root the header shows the enterprise name and user count. Inside a group it shows
        // the last path segment and the member count that onItemClick took from the group's row.
        if (isRootDir()) {
            EnterpriseInfo enterpriseInfo = AccountManager.getInstance().getEnterpriseInfo();
            String enterPriseName = enterpriseInfo.getCompanyName();
            mHeadViewSumNum = enterpriseInfo.getUserCount();
            // An empty name leaves the header texts as they were.
            if (!TextUtils.isEmpty(enterPriseName)) {
                mHeaderViewName.setText(enterPriseName);
                mHeaderViewNumber.setText(getResources().getString(R.string.current_team_person_num, mHeadViewSumNum));
            }
        } else {
            String name = FileUtils.getFileName(mCurrentParentPath);
            if (!TextUtils.isEmpty(name)) {
                mHeaderViewName.setText(name);
                mHeaderViewNumber.setText(getResources().getString(R.string.current_team_person_num, mHeadViewSumNum));
            }
        }

        // Keeps the checkbox widget and the adapter's all-selected flag in line with the status;
        // DisableChecked leaves the checked state untouched.
        switch (mHeadViewCheckBoxStatus) {
            case DisableChecked:
                mHeadViewCheckbox.setEnabled(false);
                mCursorAdapter.setAllDisableSelected(true);
                break;
            case EnableChecked:
                mHeadViewCheckbox.setEnabled(true);
                mHeadViewCheckbox.setChecked(true);
                mCursorAdapter.setAllDisableSelected(true);
                break;
            case EnableUnChecked:
                mHeadViewCheckbox.setEnabled(true);
                mHeadViewCheckbox.setChecked(false);
                mCursorAdapter.setAllDisableSelected(false);
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 初始化传入的参数
     */
    private void initArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // These keys are literal strings, not the EXTRA_ constants; a missing share flag or
            // parent id defaults to 0.
            mFileId = bundle.getLong("EXTRA_FILE_ID");
            mOperType = bundle.getInt("EXTRA_OPER_TYPE");
            mShare = bundle.getInt("EXTRA_SHARE", 0);
            mCurrentParentPath = bundle.getString(EXTRA_PARENT_PATH);
            mCurrentParentId = bundle.getLong(EXTRA_PARENT_ID, 0);

            // A null path becomes the root, and "/a/b/" becomes "/a/b" while "/" is kept. Children
            // are built by appending a separator and a name, and isRootDir compares against "/"
            // exactly.
            if (mCurrentParentPath == null) {
                mCurrentParentPath = "/";
            } else if (mCurrentParentPath.endsWith(FileUtils.PATH_SEPARATOR) && mCurrentParentPath.length() > 1) {
                mCurrentParentPath = mCurrentParentPath
                        .substring(0, mCurrentParentPath.length() - 1);
            }
        }
    }

    private void initParams() {
        // Created in onCreate and cleared in onDestroy; they outlive view recreation.
        mHistoryPath = new Stack<Pair<String, Long>>();
        mListViewPositions = new Stack<Pair<Integer, Integer>>();
        mHeadViewStatusHistory = new Stack<Pair<CheckBoxStatus, Integer>>();
    }

    public boolean isRootDir() {
        return "/".equals(mCurrentParentPath);
    }

    /** 用来记录路径回退的历史记录 */
    protected Stack<Pair<String, Long>> mHistoryPath;

    /**
     * 记录listview点击时的位置 当点击回退时使用
     */
    private void pushHistoryListViewPosition() {
        // Stores the first visible position and the pixel offset of its top so setSelectionFromTop
        // can restore the view exactly; with no child view the offset is 0.
        int position = mListView.getFirstVisiblePosition();
        View v = mListView.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        mListViewPositions.push(new Pair<Integer, Integer>(position, top));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Only the loader for the current path is destroyed, because loaders for earlier levels
        // were destroyed when the user went back.
        destroyLoaderAndCursor();
        super.onDestroy();
        mListViewPositions.clear();
        mHeadViewStatusHistory.clear();
        mHistoryPath.clear();
    }

    /**
     * 打开组
     *
     * @param newPath
     * @param newId
     */
    private void openGroup(final String newPath, final long newId) {

        // The position and parent are saved before the path changes; onBackKeyPressed pops them to
        // return here.
        pushHistoryListViewPosition();

        mHistoryPath.push(new Pair<String, Long>(mCurrentParentPath, mCurrentParentId));

        mCurrentParentPath = newPath;
        mCurrentParentId = newId;

        // onItemClick has already set the new header status and member count, so the header can be
        // drawn before the data loads.
        updateHeadView();
        enterGroup(mCurrentParentPath, mCurrentParentId);
        updateTitleBar();

    }

    /**
     * 进入组
     *
     * @param path
     * @param groupId
     */
    private void enterGroup(String path, long groupId) {
        showMemberListInPath(path, groupId);
        // Makes updateContentView scroll to the top once this level's rows arrive.
        mIsEnterDir = true;
        resetListViewTop();
    }

    /**
     * listview回到顶部
     */
    private void resetListViewTop() {
        // Only called when the adapter has rows.
        if (mCursorAdapter.getCount() > 0) mListView.setSelection(0);
    }

    /**
     * 获取loader的标识
     */
    private int getLoaderId(final String path) {
        // Adds a trailing separator and lowercases before hashing, so "/Sales" and "/sales/" both
        // hash "/sales/" and share one loader id.
        String p = path;
        if (!p.endsWith(FileUtils.PATH_SEPARATOR)) {
            p += FileUtils.PATH_SEPARATOR;
        }
        return p.toLowerCase(Locale.getDefault()).hashCode();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 需要减去头
        position = position - mListView.getHeaderViewsCount();
        Cursor cursor = mCursorAdapter.getItem(position);
        if (cursor != null) {
            // Type 1 rows are groups: they are opened as a new level instead of being toggled.
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            if (type == 1) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                long gid = cursor.getLong(cursor.getColumnIndex("gid_uk"));
                // Pushed just before openGroup pushes the path, so this stack and mHistoryPath
                // always hold the same number of entries, which onBackKeyPressed relies on.
                mHeadViewStatusHistory.push(new Pair<CheckBoxStatus, Integer>(mHeadViewCheckBoxStatus,
                        mHeadViewSumNum));
                mHeadViewSumNum = cursor.getInt(cursor.getColumnIndex("group_member_count_iter"));
                String path;
                // At the root "/" plus "Sales" gives "/Sales"; inside it "/Sales" plus "/" plus
                // "East" gives "/Sales/East".
                if (isRootDir()) {
                    path = mCurrentParentPath + name;
                } else {
                    path = mCurrentParentPath + FileUtils.PATH_SEPARATOR + name;
                }
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                if (checkBox != null) {
                    // The child header takes its status from the tapped row: checked and enabled
                    // gives EnableChecked, disabled gives DisableChecked. With no checkbox it
                    // keeps the parent's status.
                    mHeadViewCheckBoxStatus = getCheckBoxStatus(checkBox.isChecked() && checkBox.isEnabled(),!checkBox.isEnabled());
                }
                openGroup(path, gid);
            } else {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                long myId = cursor.getLong(cursor.getColumnIndex("gid_uk"));
                // A row for the current user with a hidden checkbox is the file owner and can't be
                // chosen. Any other enabled row is toggled at once for feedback, then recorded.
                if (myId == AccountManager.getInstance().getUk() && checkBox != null && !checkBox.isShown()) { // 选中自己
                    ToastUtils.showToast(R.string.selected_file_owner);
                } else if (checkBox != null && checkBox.isEnabled()) {
                    checkBox.setChecked(!checkBox.isChecked());
                    addMember(cursor);

                }

            }

        }
    }

    /**
     * 点击列表中人员控件时候
     *
     * @param cursor 游标
     */
    final void addMember(Cursor cursor) {
        if (cursor != null) {
            // Rows with added == 1 are never changed in the presenter; a selected count above 0
            // means the tap removes the member, otherwise it adds them.
            int hasAdded = cursor.getInt(cursor.getColumnIndex("added"));
            boolean isAdded = hasAdded == 1;
            if (!isAdded) {
                ShareUserItemInfo user = new ShareUserItemInfo();
                user.mId = cursor.getLong(cursor.getColumnIndex("gid_uk"));
                user.mName = cursor.getString(cursor.getColumnIndex("name"));
                user.mIsGroup = cursor.getInt(cursor.getColumnIndex("type")) == 1;
                int selctedCount = cursor.getInt(cursor.getColumnIndex("selected"));
                boolean isChecked = selctedCount > 0;
                if (!isChecked) {
                    mPresenter.addSelected(user);
                } else {
                    mPresenter.removeSelected(user.mId);
                }
                // The requery lets the selected column reflect the new choice.
                notifySelectedChanged();
            }
        }
    }

    /**
     * 是否显示成员列表为空的View
     *
     * @param showEmptyMemberList true 为显示空 false为显示成员列表
     */
    private void updateContentView(boolean showEmptyMemberList) {
        // The loading or error view always gives way to the list here; the empty text is shown on
        // top of it when there are no members.
        mEmptyScrollView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);

        if (showEmptyMemberList) {
            mMemberEmptyView.setVisibility(View.VISIBLE);
        } else {
            if (mIsEnterDir) {
                mIsEnterDir = false;
                resetListViewTop();
            }
            mMemberEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 更新标题栏
     */
    private void updateTitleBar() {
        // Inside a group the left button goes up a level and a separate close button shows. At the
        // root the left button shows the close icon and the extra button is hidden.
        if (!isRootDir()) {
            mTitleBar.setBackButtonImage(R.drawable.titlebar_back_button_selector);
            mTitleBar.setCloseButtonVisible(true);

        } else {
            mTitleBar.setBackButtonImage(R.drawable.titlebar_close_button_selector);
            mTitleBar.setCloseButtonVisible(false);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = args.getParcelable(EXTRA_URI);

        // Uses the application context and orders rows by _id.
        CursorLoader loader = new CursorLoader(CloudApplication.getInstance(), uri, null, null, null,
                "_id ASC");
        // Each selection change calls notifyChange, so the 400 ms throttle merges quick repeated
        // requeries.
        loader.setUpdateThrottle(400L);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        final int loaderId = loader.getId();
        // Cursors from loaders of other paths are ignored, so a late result can't replace the
        // current level's rows.
        if (loaderId == getLoaderId(mCurrentParentPath)) {
            refreshAdapter(cursor);
        }

        // After going back, the first load restores the saved scroll position once, then the
        // pending position is cleared.
        if (mListViewPosition != null) {
            mListView.setSelectionFromTop(mListViewPosition.first, mListViewPosition.second);
            mListViewPosition = null;
        }
    }

    /**
     * 更新数据库变化
     * 
     * @param c 数据
     */
    private void refreshAdapter(Cursor c) {

        // swapCursor leaves closing the old cursor to the loader, which owns it.
        mCursorAdapter.swapCursor(c);
        int count = c == null ? 0 : c.getCount();
        mIsLocalLoadFinish = true;
        // An empty cursor keeps the loading view up while the sync is pending, and keeps the error
        // view after a failed sync. The empty text shows only after a successful sync.
        if (count == 0) {
            if (mIsServerLoadFinish && !mIsNetworkError) {
                updateContentView(true);
            }
        } else {
            updateContentView(false);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mCursorAdapter.changeCursor(null);
    }

    /**
     * 清除CursorLoader当前所有资源
     */
    private void destroyLoaderAndCursor() {
        // Must be called before mCurrentParentPath changes, because the id comes from that path.
        getLoaderManager().destroyLoader(getLoaderId(mCurrentParentPath));
    }

    @Override
    public void onRightButtonClicked() {
        // Search starts with the same file id, operation type and share flag.
        PickSearchMemberListActivity.startActivity(getActivity(), mFileId,mOperType, mShare);
    }

    @Override
    public void onBackButtonClicked() {
        // Taps within 500 ms of the last accepted tap are ignored. An interval of 0 or less, as
        // when the clock moved back, is not treated as a double tap.
        long currentClickTime = System.currentTimeMillis();
        long intervalTime = currentClickTime - mBackClickTime;
        if (intervalTime < 500 && intervalTime > 0) {
            return;
        }
        mBackClickTime = currentClickTime;
        if (isRootDir()) {
            showSaveTeamDialog();
        } else {
            onBackKeyPressed();
        }
    }

    @Override
    public void onCloseButtonClicked() {
        showSaveTeamDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onBackKeyPressed() {
        // At the root the history is empty and false is returned, so the caller handles the back
        // press.
        if (mHistoryPath.size() > 0) {
            // The list stays hidden until refreshAdapter shows it with the parent's rows.
            mListView.setVisibility(View.GONE);
            resetListViewTop();

            mIsEnterDir = true;
            // The child's loader is destroyed while mCurrentParentPath still names the child.
            destroyLoaderAndCursor();
            Pair<String, Long> backPair = mHistoryPath.pop();
            mCurrentParentPath = backPair.first;
            mCurrentParentId = backPair.second;
            if (!mListViewPositions.isEmpty()) {
                mListViewPosition = mListViewPositions.pop();
            }
            // Popped without a size check, relying on onItemClick pushing exactly one entry for
            // each mHistoryPath entry.
            Pair<CheckBoxStatus, Integer> headStatus = mHeadViewStatusHistory.pop();
            mHeadViewCheckBoxStatus = headStatus.first;
            mHeadViewSumNum = headStatus.second;
            updateHeadView();
            // Going back reloads only the local cursor; no server sync is started.
            loadCursorData(mCurrentParentPath);
            updateTitleBar();
            return true;
        }
        return false;
    }

    /**
     * 显示正在网络请求效果
     */
    private void showEmptyLoading() {
        mEmptyScrollView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mMemberEmptyView.setVisibility(View.GONE);
        mEmptyView.setLoading(R.string.loading);
    }

    /**
     * 网络请求失败提示
     */
    final void showEmptyError() {
        // Shows the failure message with its retry button in place of the list.
        mEmptyView.setLoadNoData(R.string.load_member_list_error, R.drawable.myfile_or_destfolder_empty);
        mEmptyView.setRefreshVisibility(View.VISIBLE);
        mEmptyScrollView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mMemberEmptyView.setVisibility(View.GONE);
    }

    @Override
    public void onAddMemberFinished() {
        // statistics reads getArguments, so it runs before finish.
        getActivity().setResult(Activity.RESULT_OK);
        statistics();
        getActivity().finish();
    }

    protected void statistics() {
        // An operation type outside 1 to 3 records the event with a null tag.
        if (getArguments().getBoolean(EXTRA_FIRST_ADD, false)) {
            String tag = null;
            switch (mOperType) {
                case 3:
                    tag = "oper_type_edit";
                    break;
                case 2:
                    tag = "oper_type_upload";
                    break;
                case 1:
                    tag = "oper_type_view";
                    break;
                default:
                    break;
            }
            StatisticsReporter.getInstance().record("add_user_first_time_success", new String[]{tag});
        }

    }

    @Override
    public SelectedMembersLayout getSelectedView() {
        return mTeamLayout;
    }

    @Override
    public int getOperType() {
        return mOperType;
    }

    @Override
    public View getBottomEmptyView() {
        return mBottomEmptyView;
    }

    @Override
    public void onItemDelete(long id) {
        // Removing the current group from the bottom bar also unchecks the header so it matches.
        mPresenter.removeSelected(id);
        if (id == mCurrentParentId) {
            mHeadViewCheckBoxStatus = CheckBoxStatus.EnableUnChecked;
            updateHeadView();
        }
        notifySelectedChanged();
    }

    /**
     * 通知选中列表变化
     */
    public void notifySelectedChanged() {
        // Notifies the loader's own URI for the current level, so its CursorLoader requeries and
        // redraws the selection columns.
        getContext().getContentResolver().notifyChange(TeamMembers.buildOperaUri(
                mCurrentParentPath, mOperType, AccountManager.getInstance().getUserName()), null);
    }

    @Override
    public void onConfirmClick() {
        // A file id of 0 means no file was passed, so confirm does nothing.
        if (mFileId != 0) {
            mPresenter.shareFile(mFileId, mShare);
        }
    }

    /**
     * 选择有变化时提示保存，否则直接关闭页面
     */
    public void showSaveTeamDialog() {

        if (getActivity() != null && !getActivity().isFinishing()) {
            // With no change to the selection the page closes at once; otherwise a dialog asks
            // whether to save.
            boolean hasLocation = mPresenter.hasSelectedChanged();
            if (!hasLocation) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().finish();
                }
                return;
            }
            BaseDialogBuilder builder = new BaseDialogBuilder();
            builder.createDialog(getActivity(), -1, R.string.dialog_save_team_content, R.string.dialog_save_team_confirm, R.string.dialog_save_team_cancel).
                    setCanceledOnTouchOutside(true);


            // The dialog's buttons are handled by TeamMemberListDialogListener.
            builder.setListener(new TeamMemberListDialogListener(this));
        }
    }

    /**
     * checkBox状态 不可用、已选择、未选择
     */
    public enum CheckBoxStatus {
        /**
         * Enabled and checked, disabled (shown as checked), and enabled but unchecked.
         */
        EnableChecked, DisableChecked, EnableUnChecked
    }

    static class GetTeamMemberListResultReceiver extends WeakRefResultReceiver<TeamMemberListFragment> {

        GetTeamMemberListResultReceiver(TeamMemberListFragment fragment, Handler handler) {
            super(fragment, handler);
        }

        @Override
        protected void onResult(@NonNull TeamMemberListFragment fragment, int resultCode, Bundle resultData) {
            // Results that arrive after the activity is gone or finishing are dropped.
            if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                return;
            }
            // The server side counts as finished on both success (1) and failure (2).
            fragment.mIsServerLoadFinish = true;
            switch (resultCode) {
                case 1:
                    fragment.getListFinished();
                    break;
                case 2: {
                    // A network error or an error code ErrorCodeHandler does not handle gives the
                    // generic network toast.
                    if (ResultUtils.hasNetworkError(resultData)) {
                        ToastUtils.showToast(fragment.getContext(), R.string.network_exception_message);
                    } else if (resultData.containsKey("com.baidu.cloudenterprise.ERROR")) {
                        int errorCode = resultData.getInt("com.baidu.cloudenterprise.ERROR");
                        if (!ErrorCodeHandler.handleErrorCode(errorCode)) {
                            ToastUtils.showToast(R.string.network_exception_message);
                        }
                    } else {
                        ToastUtils.showToast(fragment.getContext(), R.string.network_exception_message);
                    }
                    // Setting the flag before showEmptyError stops a later empty cursor from
                    // replacing the error view with the empty text.
                    fragment.mIsNetworkError = true;
                    fragment.showEmptyError();
                    break;
                }
                default:
                    break;
            }
        }
    }

}
