/*
 * Displays a cursor-backed file list that lets the user browse into folders, open files by type
 * and switch into a multi-select edit mode. onCreate reads the arguments and builds the history
 * stacks and selection set. onViewCreated then builds the title bar, has the subclass create the
 * adapter, and triggers the first listFiles. Each folder gets a loader id hashed from its path, so
 * a finished cursor is shown only if it belongs to mCurrentPath. openDir pushes the parent path
 * and scroll offset onto paired stacks, and onBackKeyPressed pops both. mSelectedItems holds
 * header-free adapter positions and drives the title bar counts and edit buttons.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseFragment;
import com.baidu.cloudenterprise.base.imageloader.ImageLoaderHelper;
import com.baidu.cloudenterprise.base.network.NetworkChecker;
import com.baidu.cloudenterprise.base.utils.FileType;
import com.baidu.cloudenterprise.cloudfile.model.FileWrapper;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.preview.FileOpener;
import com.baidu.cloudenterprise.preview.VideoPlayerLauncher;
import com.baidu.cloudenterprise.preview.video.plugin.IVideoPluginInstallCallback;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.widget.EmptyView;
import com.baidu.cloudenterprise.widget.pulldownlistview.PullWidgetListView;
import com.baidu.cloudenterprise.widget.titlebar.CommonTitleBar;
import com.baidu.cloudenterprise.widget.titlebar.ICommonTitleBarClickListener;
import com.baidu.cloudenterprise.widget.titlebar.ITitleBarSelectedModeListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Stack;

/**
 * 主要负责显示文件列表
 */
public abstract class BaseFileListFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, IFileView,
		ICommonTitleBarClickListener, ITitleBarSelectedModeListener {

	/** 从外部传进来的参数，用來判斷是自己還是別人 */
	public static final String EXTRA_OWNER_UK = "extra_owner_uk";

	/** 从外部传进来的参数，把此页切换到指定路径 */
	public static final String EXTRA_PATH = "extra_path";

	/**
	 * 存放item数据的uri <br />
	 * 各子类根据情况来取
	 */
	protected static final String EXTRA_URI = "extra_uri";

	/**
	 * 连续点击的最小时间间隔，防止误操作
	 */
	private static final long ITEM_CLICK_INTERVAL = 500L;

	public static final String TAG = "BaseFileListFragment";

	/**
	 * Hidden whenever edit mode starts.
	 */
	protected ImageView mBottomEmptyView;

	public PullWidgetListView mListView;

	protected ScrollView mEmptyScrollView;
	protected EmptyView mEmptyView;

	/**
	 * Created by the subclass in initListAdapter; initView needs it to be non-null before it
	 * attaches it to the list.
	 */
	protected BaseFileListAdapter mCursorAdapter;

	/**
	 * 存放已选择项
	 */
	protected HashSet<Integer> mSelectedItems;

	/**
	 * 当前目录路径
	 */
	protected String mCurrentPath = "/";

	/**
	 * 文件路径历史记录
	 */
	protected Stack<String> mHistoryPath;

	/** 当前显示列表是否为view状态 */
	private boolean isViewMode = true;

	/**
	 * 请求文件列表是否出错
	 */
	protected boolean mLoadDataError = false;

	/**
	 * 文件权限
	 */
	protected int mFilePermission = 3;

	/**
	 * 排序字段
	 */
	protected String mSort;

	/**
	 * 存放item数据的uri, 各子类根据情况来取
	 */
	protected Uri mUri;

	/** 判断文件列表是否加载完毕的标识，只有在网络加载完，才更新列表为空页面 */
	protected boolean mIsServerLoadFinish;

	/** 是否由目录进入 */
	private boolean mIsEnterDir;

	/**
	 * Returned by getShareType; nothing in this class assigns it, so it stays 0 unless a subclass
	 * sets it.
	 */
	protected int shareType;

	/**
	 * 当前目录的所有者
	 */
	public long mOwnerUk;

	/**
	 * Time of the last back click that was accepted, used for the 500 ms debounce in
	 * onBackButtonClicked.
	 */
	private long mBackClickTime;

	/** 上次点击列表项的时间 */
	long mLastItemClickTime = 0L;

	/**
	 * 列表滚动位置信息
	 */
	private Stack<Pair<Integer, Integer>> mListViewPositions;
	/**
	 * Scroll position popped on back navigation, waiting to be applied by the next onLoadFinished,
	 * which then clears it.
	 */
	private Pair<Integer, Integer> mListViewPosition;

	/**
	 * 跳过列表拿到的路径历史记录，方便做后续操作
	 */
	protected ArrayList<String> mNoListPathHistory;

	/**
	 * Holds the latest callback handed to the video launcher.
	 */
	private IVideoPluginInstallCallback mVideoPluginCallback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initArguments();
		// initParams creates mHistoryPath, mListViewPositions and mSelectedItems; initPathHistory
		// and all navigation and selection code depend on them, so overrides must call super.
		initParams();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mLayoutView = inflater.inflate(R.layout.fragment_cloud_file, null, false);
		return mLayoutView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The title bar is created first because initView and updateTitleBar both use mTitleBar;
		// updateTitleBar runs last so the label reflects the path taken from the arguments.
		initTitleBar(view);
		initView(view);
		updateTitleBar();
	}

	/**
	 * 初始化参数
	 */
	@CallSuper
	protected void initArguments() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			mCurrentPath = bundle.getString(EXTRA_PATH);
			if (mCurrentPath == null) {
				mCurrentPath = "/";
			} else if (mCurrentPath.endsWith(FileUtils.PATH_SEPARATOR) && mCurrentPath.length() > 1) {
				mCurrentPath = mCurrentPath.substring(0, mCurrentPath.length() - 1);
			}
			// getLong yields 0 when the key is absent, and only positive values replace mOwnerUk.
			long ownerUk = bundle.getLong(EXTRA_OWNER_UK);
			if (ownerUk > 0) {
				mOwnerUk = ownerUk;
			}
		}
	}

	/**
	 * 根据固定格式的路径构建跳过列表需要的历史路径
	 */
	protected final void initPathHistory() {
		// Needs initParams to have run. For "/a/b/c" the split gives "", "a", "b", "c"; empty
		// parts are skipped, and "/", "/a", "/a/b" are pushed in that order, so each back press
		// climbs one ancestor. The current path itself is not pushed.
		if (!"/".equals(mCurrentPath)) {
			String[] names = mCurrentPath.split(FileUtils.PATH_SEPARATOR);
			if (names != null && names.length > 0) {
				String path = "";
				for (String n : names) {
					if (!TextUtils.isEmpty(n)) {
						String parent = path.isEmpty() ? FileUtils.PATH_SEPARATOR : path;
						mHistoryPath.push(parent);
						if (mNoListPathHistory != null) {
							mNoListPathHistory.add(parent);
						}
						path += FileUtils.PATH_SEPARATOR + n;
					}
				}
			}
		}
	}

	/**
	 * 全选事件
	 */
	private void selectAll() {
		// Toggle: if every enabled item is already selected, everything is cleared; otherwise
		// every enabled item is selected.
		boolean allItemChecked = isAllItemSelected();
		if (allItemChecked) { // 取消全选
			updateTitleBar();
			deselectAll();
			mListView.setAllItemChecked(false);
		} else { // 全选
			// Selected and total are both the operable count, because only enabled positions get
			// selected.
			mTitleBar.setSelectedNum(getOperableCount(), getOperableCount());
			mListView.setAllItemChecked(true);
			selectEnabledItems();
			setEditModeTitle();
			setEditButtonsEnable(true);
		}
	}

	/**
	 * 初始化参数
	 */
	@CallSuper
	protected void initParams() {
		mHistoryPath = new Stack<>();
		mListViewPositions = new Stack<>();
		mSelectedItems = new HashSet<>();
	}

	/**
	 * 选中所有可用的项
	 */
	private void selectEnabledItems() {
		// Skips disabled positions so the set size can equal getOperableCount, which
		// isAllItemSelected relies on.
		int count = mCursorAdapter.getCount();
		for (int i = 0; i < count; i++) {
			if (mCursorAdapter.isEnabled(i)) {
				mSelectedItems.add(i);
			}
		}
	}

	/**
	 * 取消全选
	 */
	private void deselectAll() {
		mSelectedItems.clear();
		mTitleBar.setSelectedNum(0, getOperableCount());
		setEditButtonsEnable(false);
	}

	@Override
	@CallSuper
	public void cancelEditMode() {
		// Restores pull-to-refresh, clears the list's checked states and empties the selection so
		// the next edit session starts blank.
		mListView.setIsRefreshable(true);
		mListView.setChoiceMode(PullWidgetListView.CHOICE_MODE_NONE);
		mListView.clearChoices();
		isViewMode = true;
		updateTitleBar();
		mTitleBar.switchToNormalMode();
		mSelectedItems.clear();
	}

	/**
	 * 进入编辑模式，用于选择item
	 */
	@CallSuper
	protected void switchToEditMode() {
		// Pull-to-refresh is disabled while selecting, and the edit buttons stay disabled until
		// the first item is picked.
		mListView.setIsRefreshable(false);
		mListView.setChoiceMode(PullWidgetListView.CHOICE_MODE_MULTIPLE);
		setEditButtonsEnable(false);
		mBottomEmptyView.setVisibility(View.GONE);
		isViewMode = false;
		mTitleBar.setBackLayoutVisible(true);
	}

	protected final boolean isRootDir() {
		return "/".equals(mCurrentPath);
	}

	/**
	 * 保存当前的列表滚动位置
	 */
	private void pushHistoryListViewPosition() {
		int firstVisibleItem = mListView.getFirstVisiblePosition();
		View v = mListView.getChildAt(0);
		// Stores the first visible index and that row's pixel offset; the offset is 0 when the
		// list has no children. This is paired with the mHistoryPath push in openDir.
		int top = (v == null) ? 0 : v.getTop();
		mListViewPositions.push(new Pair<>(firstVisibleItem, top));
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// The loader is found by mCurrentPath, so it is destroyed before the superclass teardown.
		destroyLoaderAndCursor();
		ImageLoaderHelper.getInstance().clearMemoryCache2();
		super.onDestroy();
		mSelectedItems.clear();
		mListViewPositions.clear();
	}

	/**
	 * 设置查询数据条件
	 */
	protected abstract void initRefreshTimeKey();

	/**
	 * 开始加载数据
	 *
	 * @param uri   Loader要用的Uri
	 * @param where 用于生成loader id的路径
	 */
	protected void startLoader(Uri uri, String where) {
		Bundle bundle = new Bundle();
		bundle.putParcelable(BaseFileListFragment.EXTRA_URI, uri);
		// If a loader with this id exists, it is restarted so the new bundle takes effect;
		// otherwise it is created.
		int loaderId = getLoaderId(where);
		if (getLoaderManager().getLoader(loaderId) != null) {
			getLoaderManager().restartLoader(getLoaderId(where), bundle, this);
		} else {
			getLoaderManager().initLoader(getLoaderId(where), bundle, this);
		}
	}

	/**
	 * 进入目录
	 */
	protected void enterDir(String dir) {
		listFiles(dir, true);
		// The flag makes updateContentView scroll to the top once the new folder's non-empty data
		// arrives; resetListViewTop here acts on the old contents.
		mIsEnterDir = true;
		resetListViewTop();
	}

	private void resetListViewTop() {
		// 仅在列表非空时回到顶部
		if (mCursorAdapter.getCount() > 0) {
			mListView.setSelection(0);
		}
	}

	/**
	 * 获取当前列表对应的loader id，用于区分不同的loader
	 *
	 * @param where 转换成id的字符窜
	 * @return 一个整型，对应的加载器id
	 */
	protected int getLoaderId(String where) {
		// A separator is appended and the text lowercased, so "/Docs" and "/docs/" both hash
		// "/docs/" to the same id. A null argument throws here.
		if (!where.endsWith(FileUtils.PATH_SEPARATOR)) {
			where = where + FileUtils.PATH_SEPARATOR;
		}
		return where.toLowerCase(Locale.getDefault()).hashCode();
	}

	/**
	 * 查看图片
	 *
	 * @param position 用于检索ListView的内容
	 */
	protected void viewImage(int position) {}

	/**
	 * 播放视频
	 *
	 * @param video 视频内容
	 * @param path  视频路径
	 */
	protected void playVideo(FileWrapper video, String path, String displayName) {
		VideoPlayerLauncher launcher = new VideoPlayerLauncher();
		// The callback carries the path and file so the launcher can proceed after a plugin
		// install; the statistics event depends on isShareFilePage.
		mVideoPluginCallback = new VideoPluginInstallCallback(this, path, video,
				launcher);
		if (isShareFilePage()) {
			StatisticsReporter.getInstance().record("share_file_view_video");
		} else {
			StatisticsReporter.getInstance().record("cloud_file_view_video");
		}
		launcher.openVideoFile(BaseApplication.getInstance(), video, mVideoPluginCallback);
	}

	protected void openDir(FileWrapper file, String path, String displayName) {
		// The scroll offset and parent path are saved before mCurrentPath changes. The separator
		// check avoids "//x" at root, e.g. "/a" plus "b" gives "/a/b".
		pushHistoryListViewPosition();
		mHistoryPath.push(mCurrentPath);
		if (!mCurrentPath.endsWith(FileUtils.PATH_SEPARATOR)) {
			mCurrentPath += FileUtils.PATH_SEPARATOR;
		}
		mCurrentPath = mCurrentPath + FileUtils.getDirName(path, displayName);
		enterDir(mCurrentPath);
		updateTitleBar();
	}

	/**
	 * 响应item项的点击事件
	 */
	protected void viewItem(FileWrapper file, int pos) {
		// Checks in order: directory, image by name, video by category 1 or name, zip, then a
		// generic remote open. The network check runs, and may notify, for every file that reaches
		// that branch, and a failed check falls through to FileOpener.
		boolean isDir = file.isDirectory();
		String displayName = file.getFileName();
		String localPath = file.getMd5();
		long mtime = file.getCreateTime();
		String remotePath = CloudFilePathUtils.stripDevicePrefix(localPath, displayName);
		int type = file.getCategory();
		long size = file.getSize();
		String fileUrl = file.getUrl();
		if (isDir) {
			// 文件夹
			openDir(file, remotePath, displayName);
		} else if (FileType.isImage(displayName)) {
			// 图片
			viewImage(pos);
		} else if (1 == type || FileType.isVideo(displayName)) {
			playVideo(file, localPath, remotePath);
		} else if (new NetworkChecker(getActivity()).checkNetworkAndNotify()
				&& FileType.isZip(localPath)) {
			openZip(file, localPath);
		} else {
			if (FileType.isDocument(displayName)) {
				if (isShareFilePage()) {
					StatisticsReporter.getInstance().record("share_file_view_doc");
				} else {
					StatisticsReporter.getInstance().record("cloud_file_view_doc");
				}
			}
			FileOpener mFileOpener = new FileOpener();
			mFileOpener.openRemoteFile(getActivity(), localPath, mtime, size, fileUrl);
		}
	}

	protected void openZip(FileWrapper file, String localPath) {
		long mtime = file.getCreateTime();
		String fileUrl = file.getUrl();
		long size = file.getSize();
		// The unzip view always starts at the archive root.
		String parent = FileUtils.PATH_SEPARATOR;
		startActivity(new FileOpener().createUnzipShowIntent(getActivity(),
				1, localPath, parent, mtime, size, fileUrl));
		if (isShareFilePage()) {
			StatisticsReporter.getInstance().record("share_file_view_zip");
		} else {
			StatisticsReporter.getInstance().record("cloud_file_view_zip");
		}
	}

	/**
	 * 响应多选点击事件
	 *
	 * @param position list项位置
	 */
	protected void selectItem(int position) {
		// Toggles membership; updateEditView then falls back to the deselected state if the set
		// became empty.
		if (!mSelectedItems.contains(position)) {
			mSelectedItems.add(position);
		} else {
			mSelectedItems.remove(position);
		}
		updateEditView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions include header rows, e.g. with one header a click at 3 maps to adapter
		// item 2.
		int posWithoutHeader = position - mListView.getHeaderViewsCount();
		if (isViewMode) {
			// 单项单击事件
			long clickTime = System.currentTimeMillis();
			long timeDiff = clickTime - mLastItemClickTime;
			// 连击间隔防止误操作
			if (timeDiff <= 0 || timeDiff >= ITEM_CLICK_INTERVAL) {
				mLastItemClickTime = clickTime;
				FileWrapper file = getItem(posWithoutHeader);
				if (file == null) {
					// 该位置没有对应的文件，不做处理
				} else {
					viewItem(file, posWithoutHeader);
				}
			}
		} else if (mCursorAdapter.isEnabled(posWithoutHeader)) {
			// In edit mode, disabled rows cannot be selected.
			selectItem(posWithoutHeader);
		}
	}

	/**
	 * 切换为编辑模式时刷新titlebar
	 */
	protected void setEditModeTitle() {
		mTitleBar.setBackLayoutVisible(true);
	}

	protected void initView(View view) {
		mEmptyScrollView = (ScrollView) view.findViewById(R.id.empty);
		mEmptyView = (EmptyView) view.findViewById(R.id.empty_view);
		mEmptyView.setRefreshListener(new RefreshFilesClickListener(this));
		mEmptyScrollView.setVisibility(View.GONE);

		mBottomEmptyView = (ImageView) view.findViewById(R.id.bottom_empty_view);
		mListView = (PullWidgetListView) view.findViewById(R.id.listview);
		mListView.setOnItemClickListener(this);
		// The refresh key is set before the adapter is built, and the adapter is attached before
		// its action listener; listFiles runs last, with a permission refresh.
		initRefreshTimeKey();
		initListAdapter();
		mListView.setAdapter(mCursorAdapter);
		mCursorAdapter.setActionListener(new FileListActionClickListener(this));
		initRefreshListener();
		listFiles(mCurrentPath, true);
	}

	/**
	 * 初始化列表数据，用于显示列表
	 */
	protected abstract void initListAdapter();

	protected void initTitleBar(View view) {
		mTitleBar = new CommonTitleBar(getActivity(), view);
		mTitleBar.setTopTitleBarClickListener(this);
		mTitleBar.setSelectedModeListener(this);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		int loaderId = loader.getId();
		// Cursors from loaders of other folders are not shown, but a pending scroll restore below
		// is applied on any finished load.
		if (loaderId == getLoaderId(mCurrentPath)) {
			refreshAdapter(cursor);
			updateSelectModeOnDataChange(cursor == null ? 0 : cursor.getCount());
		}

		if (mListViewPosition != null) {
			// This runs after refreshAdapter, whose resetListViewTop may have scrolled to the top,
			// so a restored back-navigation position takes precedence.
			mListView.setSelectionFromTop(mListViewPosition.first, mListViewPosition.second);
			mListViewPosition = null;
		}
	}

	/**
	 * 获取标题名称
	 */
	@CallSuper
	protected String getTitleName() {
		String title = CloudFilePathUtils.getFileName(mCurrentPath);
		// A null name becomes an empty title.
		return title == null ? "" : title;
	}

	private void updateSelectModeOnDataChange(int count) {
		if (!isViewMode()) {
			// Empty data ends edit mode; otherwise selected positions at or beyond the new count
			// are dropped, e.g. with count 5, positions 5 and 7 are removed.
			if (count == 0) {
				cancelEditMode();
			} else {
				for (Iterator<Integer> it = mSelectedItems.iterator(); it.hasNext(); ) {
					Integer pos = it.next();
					if (pos >= count) {
						it.remove();
					}
				}
				updateEditView();
			}
		}
	}

	protected final void refreshAdapter(Cursor data) {
		mCursorAdapter.swapCursor(data);
		// An empty cursor shows the empty page only once the server load has finished; before that
		// the current view, such as the loading state, is kept.
		if (data != null && data.getCount() != 0) {
			updateContentView(false);
		} else if (mIsServerLoadFinish) {
			updateContentView(true);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mCursorAdapter.changeCursor(null);
	}

	protected final void destroyLoaderAndCursor() {
		// The id comes from mCurrentPath, so this must run before the path changes, as
		// onBackKeyPressed does.
		getLoaderManager().destroyLoader(getLoaderId(mCurrentPath));
	}

	/**
	 * 更新视图
	 *
	 * @param empty 当前文件列表是否为空
	 */
	protected void updateContentView(boolean empty) {
		if (empty) {
			mEmptyView.setLoadNoData(R.string.folder_empty, R.drawable.myfile_or_destfolder_empty);
			mEmptyView.setRefreshVisibility(View.VISIBLE);
			mEmptyScrollView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			mEmptyScrollView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			// mIsEnterDir is consumed once, so only the first non-empty load after navigation
			// jumps to the top.
			if (mIsEnterDir) {
				mIsEnterDir = false;
				resetListViewTop();
			}
		}
		// In edit mode, the count refreshes because enabled items may have changed with the data.
		if (!isViewMode) {
			mTitleBar.setSelectedNum(mSelectedItems.size(), getOperableCount());
		}
	}

	final void showAction(View view) {
		// Marks the anchor as selected, then hands it to the popup hook, which does nothing unless
		// overridden.
		view.setSelected(true);
		showFileSingleChoiceWindow(view);
	}

	protected void showFileSingleChoiceWindow(View anchor) {

	}

	/**
	 * 直接从listview中取得选中项的位置，<br />
	 * 减去headerView的数量得到实际要处理的index
	 */
	@Override
	@SuppressLint("NewApi")
	public ArrayList<Integer> getSelectedItemsPosition() {
		// Reads checked states from the list view rather than from mSelectedItems, and returns
		// null when the list has no checked array.
		SparseBooleanArray checkedItemArray = mListView.getCheckedItemPositions();
		ArrayList<Integer> tempSelectedItems;

		if (checkedItemArray == null) {
			tempSelectedItems = null;
		} else {
			int delta = mListView.getHeaderViewsCount();
			tempSelectedItems = new ArrayList<>();
			// Scans header plus adapter rows and subtracts the header count, e.g. with two headers
			// a checked row 4 gives position 2; header rows are dropped.
			for (int i = 0, size = mCursorAdapter.getCount() + delta; i < size; i++) {
				if (checkedItemArray.get(i)) {
					int realPos = i - delta;
					if (realPos >= 0) {
						tempSelectedItems.add(realPos);
					}
				}
			}
		}
		return tempSelectedItems;
	}

	/**
	 * 编辑模式下是否已选中所有可用项
	 */
	private boolean isAllItemSelected() {
		boolean allSelected;
		// Always false in view mode or when the adapter is empty; otherwise the set size is
		// compared with the number of enabled positions.
		if (!isViewMode) {
			int count = mCursorAdapter.getCount();
			if (count == 0) {
				allSelected = false;
			} else {
				int enabledCount = 0;
				for (int i = 0; i < count; i++) {
					if (mCursorAdapter.isEnabled(i)) {
						enabledCount++;
					}
				}
				allSelected = mSelectedItems.size() == enabledCount;
			}
		} else {
			allSelected = false;
		}
		return allSelected;
	}

	private void updateEditView() {
		// An empty selection restores the path title and resets the count and buttons; otherwise
		// the count is shown.
		if (mSelectedItems.isEmpty()) {
			updateTitleBar();
			deselectAll();
		} else {
			setEditButtonsEnable(true);
			setEditModeTitle();
			mTitleBar.setSelectedNum(mSelectedItems.size(), getOperableCount());
		}
	}

	protected void setEditButtonsEnable(boolean enabled){}

	/**
	 * 获取当前页面可操作的项目数
	 */
	protected final int getOperableCount() {
		int count = 0;
		// Returns 0 before the adapter exists.
		if (mCursorAdapter != null) {
			for (int i = 0, adapterCount = mCursorAdapter.getCount(); i < adapterCount; i++) {
				if (mCursorAdapter.isEnabled(i)) {
					count++;
				}
			}
		}
		return count;
	}

	protected void updateTitleBar() {
		if (!isRootDir()) {
			mTitleBar.setBackLayoutVisible(true);
		} else {
			mTitleBar.setBackLayoutVisible(false);
		}
		mTitleBar.setCenterLabel(getTitleName());
	}

	@Override
	public void onRightButtonClicked() {
	}

	@Override
	public final void onBackButtonClicked() {
		long clickTime = System.currentTimeMillis();
		long timeDiff = clickTime - mBackClickTime;
		// 连击间隔防止误操作
		if (timeDiff >= ITEM_CLICK_INTERVAL || timeDiff <= 0) {
			mBackClickTime = clickTime;
			onBackKeyPressed();
		}
	}

	protected void initRefreshListener() {
		FileListPullDownListener pullDownListener = new FileListPullDownListener(this);
		mListView.setOnRefreshListener(pullDownListener);
	}

	/**
	 * 刷新文件列表
	 */
	protected abstract void refreshFiles();

	/**
	 * 开始获取文件列表数据及其他逻辑处理
	 */
	protected abstract void listFiles(String dir, boolean refreshPermission);

	@Override
	public final boolean isViewMode() {
		return isViewMode;
	}

	@Override
	public String getCurrentPath() {
		return mCurrentPath;
	}

	@Override
	public final long getCurrentOwnerUk() {
		return mOwnerUk;
	}

	@Override
	public final int getShareType() {
		return shareType;
	}

	@Override
	public final int getAdapterCount() {
		return mCursorAdapter.getCount();
	}

	@Override
	public final void setRefreshComplete(boolean loadMoreFailed) {
		mListView.onRefreshComplete(loadMoreFailed);
	}

	@Override
	@CallSuper
	public boolean onBackKeyPressed() {
		// Edit mode is left first. In view mode, the current loader is destroyed while
		// mCurrentPath still names it, then the parent path and its saved scroll offset are
		// popped. listFiles reloads without a permission refresh. At the root it returns false so
		// the caller can handle back.
		if (!isViewMode) { // 退出选择模式
			cancelEditMode();
			return true;
		} else if (mHistoryPath.size() > 0) { // 返回上级目录
			mListView.setVisibility(View.GONE);
			resetListViewTop();
			mIsEnterDir = true;
			destroyLoaderAndCursor();
			mCurrentPath = mHistoryPath.pop();
			if (!mListViewPositions.isEmpty()) {
				mListViewPosition = mListViewPositions.pop();
			}
			listFiles(mCurrentPath, false);
			updateTitleBar();
			return true;
		}
		return false;
	}

	@Override
	public void onCancelClick() {
		onBackKeyPressed();
	}

	@Override
	public void onSelectAllClick() {
		selectAll();
	}

	protected final String validDir(String dir) {
		// A null or empty path becomes root; anything else is normalized.
		return TextUtils.isEmpty(dir) ? "/" : FileUtils.normalizePath(dir);
	}

	@Override
	public final int getFilePermission() {
		return mFilePermission;
	}

	protected final void showEmptyLoading() {
		// Swaps the list for the empty view showing the loading text.
		mEmptyScrollView.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		mEmptyView.setLoading(R.string.loading);
	}
}
