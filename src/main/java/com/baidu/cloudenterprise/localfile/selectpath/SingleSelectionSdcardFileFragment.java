/*
 * Lists one directory at a time for DownloadPathPickActivity and keeps a stack of visited paths
 * that starts with "/". Entering a directory pushes its path, starts a loader whose id is the
 * path's hashCode, records the path as the download path and asks the activity to refresh its
 * title and label. Back pops the stack, destroys the popped path's loader and reloads the path
 * below it, finishing the activity once "/" is popped. On KitKat or later, entering the second
 * storage root shows a warning dialog unless that root equals the symbolic path, and the root is
 * loaded through the symbolic path when one exists.
 */
package com.baidu.cloudenterprise.localfile.selectpath;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.kernel.device.display.SystemInfoUtil;
import com.baidu.cloudenterprise.kernel.device.storage.DeviceStateChecker;
import com.baidu.cloudenterprise.kernel.device.storage.StorageDevice;
import com.baidu.cloudenterprise.localfile.baseui.SingleSelectionBaseFragment;
import com.baidu.cloudenterprise.widget.dialog.BaseDialogBuilder;

import java.util.Stack;

/**
 * @description: 目录选择界面
 */
public class SingleSelectionSdcardFileFragment extends SingleSelectionBaseFragment implements
        AdapterView.OnItemClickListener {

    private static final String TAG = "SingleSelectionSdcardFileFragment";

    private ListView mFileListView;
    /**
     * The top is the directory currently listed. The bottom starts as "/", and popping it finishes
     * the activity.
     */
    private Stack<String> mHistoryPath;
    private String mCurrentDirectory;
    private StorageDevice mDeviceStorageManager;
    /**
     * The path the activity returns. It is written by enterDir, onBackKeyPressed and the
     * activity's initial storage choice.
     */
    private String mDownloadPath;

    private static final String EXTRA_PATH;

    static {
        EXTRA_PATH = "com.baidu.cloudenterprise.localfile.selectpath.SingleSelectionSdcardFileFragment.EXTRA_PATH";
    }

    public static SingleSelectionSdcardFileFragment newInstance(Bundle extras) {
        SingleSelectionSdcardFileFragment sdcardFileFragment = new SingleSelectionSdcardFileFragment();
        sdcardFileFragment.setArguments(extras);
        return sdcardFileFragment;
    }

    @Override
    protected void initLoader(int id, Bundle extras) {
        // LoaderManager reuses an existing loader with the same id and ignores the new extras, so
        // a path whose loader was not destroyed redelivers its earlier result.
        getLoaderManager().initLoader(id, extras, new FragmentLoaderCallbacks(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHistoryPath = new Stack<String>();
        mHistoryPath.push("/");
        mDeviceStorageManager = StorageDevice.getInstance(getContext());
        Bundle extras = getArguments();
        if (extras != null) {
            mCurrentDirectory = extras.getString("current_directory");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.local_file_sdcard_fragment, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFileListView = (ListView) view.findViewById(R.id.file_list);
        mFileListView.setOnItemClickListener(this);
        mFileListView.setEmptyView(mEmptyView);
        // The adapter receives the same arguments, so it sees the same current_directory;
        // mEmptyView comes from the base fragment.
        mAdapter = new SingleSelectionSdcardFileAdapter(getContext(), getArguments());
        mFileListView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only directory rows respond; clicks on files are ignored.
        if (mAdapter.isDir(position)) {
            Cursor c = (Cursor) mAdapter.getItem(position);
            String filePath = c.getString(c.getColumnIndex("FILE_PATH"));
            if (SystemInfoUtil.isKitKatOrHigher()) {
                String secondarySdcardPath = mDeviceStorageManager.getSecondStoragePath();
                String symbolicPath = DeviceStateChecker.getSymbolicPath(getContext());
                // The warning applies only to the second storage root itself, and only when that
                // root differs from the symbolic path. The path is handed, with this fragment, to
                // SingleSelectionEnterDirListener for the confirm button.
                if (!TextUtils.isEmpty(secondarySdcardPath)
                        && secondarySdcardPath.equals(filePath)
                        && !secondarySdcardPath.equals(symbolicPath)) {
                    // 如果是二级存储的根目录，先弹出提示
                    BaseDialogBuilder builder = new BaseDialogBuilder();
                    builder.createDialog(getActivity(), R.string.select_secondary_warning_title,
                            R.string.select_secondary_warning_content,
                            R.string.select_secondary_ok, R.string.cancel);
                    SingleSelectionEnterDirListener dirListener = new SingleSelectionEnterDirListener(this,
                            filePath);
                    builder.setListener(dirListener);
                } else {
                    enterDir(filePath);
                }
            } else {
                enterDir(filePath);
            }
        }
    }

    /**
     * Enters the given directory.
     *
     * @param path the path.
     */
    final void enterDir(String path) {
        // A null path is ignored, so no loader starts and the history is unchanged.
        if (path == null) {
            return;
        }
        // 如果双卡、双路径把根目录显示二级存储路径
        if (path.equals("/") && mDeviceStorageManager.isSecondStorageAvailable()) {
            if (!mDeviceStorageManager.isDefaultStorageAvailable()) {
                path = mDeviceStorageManager.getSecondStoragePath();
            } else if (SystemInfoUtil.isKitKatOrHigher()
                    && TextUtils.isEmpty(DeviceStateChecker.getSymbolicPath(getContext()))) {
                path = mDeviceStorageManager.getDefaultStoragePath();
            }
        }
        // 二级存储的目录存在symbolicPath时，用symbolicPath路径加载该目录下内容
        if (path.equals(mDeviceStorageManager.getSecondStoragePath()) && SystemInfoUtil.isKitKatOrHigher()) {
            String symbolicPath = DeviceStateChecker.getSymbolicPath(getContext());
            if (!TextUtils.isEmpty(symbolicPath)) {
                path = symbolicPath;
            }
        }
        // The same hash identifies this loader again when back destroys it.
        int cache = path.hashCode();
        Bundle extras = new Bundle();
        extras.putString(EXTRA_PATH, path);
        initLoader(cache, extras);
        mHistoryPath.push(path);

        // Must be set before updatePathViewAndTitle, which reads it back through getDownloadPath.
        setDownloadPath(path);
        ((DownloadPathPickActivity) getActivity()).updatePathViewAndTitle();
    }

    @Override
    public boolean onBackKeyPressed() {
        if (mHistoryPath.isEmpty()) {
            getActivity().finish();
        } else {
            String path = mHistoryPath.pop();
            if (path.equals("/")) {
                getActivity().finish();
            } else {
                // Example: with a stack of "/", "/sdcard" and "/sdcard/Download", back pops
                // "/sdcard/Download" and destroys its loader, then reinitialises "/sdcard" under
                // its hash. A second back returns to "/", and a third pops "/" and finishes.
                int old = path.hashCode();
                getLoaderManager().destroyLoader(old);
                String cachedPath = mHistoryPath.peek();
                int cache = cachedPath.hashCode();

                Bundle extras = new Bundle();
                extras.putString(EXTRA_PATH, cachedPath);
                initLoader(cache, extras);
                setDownloadPath(cachedPath);
                // 退出二级目录 更新底部路径显示
                ((DownloadPathPickActivity) getActivity()).updatePathViewAndTitle();
            }
        }
        // Returns true in every branch, so the back event counts as handled.
        return true;
    }

    /**
     * True only when both storages exist and are available.
     */
    public boolean isDoubleSdcard() {
        return mDeviceStorageManager.hasDefaultStorage() && mDeviceStorageManager.isDefaultStorageAvailable()
                && mDeviceStorageManager.hasSecondStorage() && mDeviceStorageManager.isSecondStorageAvailable();
    }

    public boolean isRootDir() {
        // True when the top of the history is "/", meaning the storage-root listing is shown.
        return mHistoryPath == null ? false : mHistoryPath.peek().equals("/");
    }

    public String getDownloadPath() {
        return mDownloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        mDownloadPath = downloadPath;
    }
}
