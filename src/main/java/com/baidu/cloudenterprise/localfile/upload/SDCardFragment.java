/*
 * Browses the device's folders one level at a time and lets the user tick files for upload. Each
 * folder is loaded by its own loader. The loader id is the folder path's hashCode, and its Bundle
 * carries the path under EXTRA_PATH; SDCardLoaderCallbacks handles the results. mHistoryPath holds
 * the folders entered, with root "/" at the bottom. Tapping a folder pushes it, and the back key
 * pops it, destroys its loader and shows the parent again. Tapping a file toggles its tick and
 * reports the new selected count to mSelectChangeListener.
 */
package com.baidu.cloudenterprise.localfile.upload;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.localfile.baseui.LocalFileBaseFragment;

import java.util.Stack;

/**
 * 本地文件系统Fragment
 */
public class SDCardFragment extends LocalFileBaseFragment implements AdapterView.OnItemClickListener {


	private final static String TAG      = SDCardFragment.class.getSimpleName();
	/** intent key */
	private static final String EXTRA_PATH
          = "com.baidu.netdisk.localfilesystem.p2plocalfile.ui.SDCardFragment.EXTRA_PATH";
	/** 存放当前浏览文件夹已经浏览过的所有路径 */
	private Stack<String>       mHistoryPath;

	/**
	 * Uses the given id and args as they are; if a loader with this id still exists, LoaderManager
	 * reuses it and delivers its last result instead of creating a new one.
	 */
	@Override
	protected void initLoader(int loaderId, Bundle args) {

		LoaderManager manager = getLoaderManager();
		manager.initLoader(loaderId, args, new SDCardLoaderCallbacks(this));
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化mHistoryPath，并将Root目录路径放入
		mHistoryPath = new Stack<String>();
		// Seeds the stack with the root so onBackKeyPressed can tell when it has reached the top
		// and close the activity.
		mHistoryPath.push("/");
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

		return inflater.inflate(R.layout.local_file_sdcard_fragment, null);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ListView listView = (ListView) view.findViewById(R.id.file_list);
		listView.setOnItemClickListener(this);
		listView.setEmptyView(mEmptyView);
		mAdapter = new SDCardAdapter(getContext());
		listView.setAdapter(mAdapter);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (((SDCardAdapter) mAdapter).isDir(position)) {
			// Clears the selection first, since selected positions index the listing being left.
			selectAll(false);
			String path = mAdapter.getSelectedFile(position).getPath();
			// The folder path's hash is the loader id, e.g. "/sdcard/DCIM" always maps to the same
			// id, so coming back to that folder can reuse or destroy that loader.
			int directoryHashCode = path.hashCode();
			Bundle bundle = new Bundle();
			bundle.putString(EXTRA_PATH, path);
			initLoader(directoryHashCode, bundle);
			// 点击的是目录，记录该目录路径
			mHistoryPath.push(path);
		} else {
			View tick = view.findViewById(R.id.selection_frag_view);
			boolean flag = !tick.isSelected();

			tick.setSelected(flag);
			if (flag) {
				mAdapter.addSelectedPosition(position);
			} else {
				mAdapter.removeSelectedPosition(position);
			}

			if (null != mSelectChangeListener){
				mSelectChangeListener.onSelectedCountChanged(mAdapter.getSelectedFilesCount(),
						mAdapter.getSelectableCount());
			}
		}

	}

	@Override
	public boolean onBackKeyPressed() {
		// root，退出activity
		// 否则取上一层目录，显示该目录内容
		String path = mHistoryPath.pop();
		if (path.equals("/")) {

			// Popping "/" means the user is already at the root, so back closes the screen.
			getActivity().finish();
		} else {

			// 取消选择，并销毁当前目录的loader
			selectAll(false);

			LoaderManager manager = getLoaderManager();
			// Only the loader of the folder being left is destroyed; the parent's loader was kept,
			// so the initLoader below reuses it and delivers its listing again.
			manager.destroyLoader(path.hashCode());

			// 刷新上一层目录
			String parentPath = mHistoryPath.peek();
			int parentDirectoryHashCode = parentPath.hashCode();
			Bundle parentBundle = new Bundle();
			parentBundle.putString(EXTRA_PATH, parentPath);
			initLoader(parentDirectoryHashCode, parentBundle);
		}
		// The back key is reported as handled on both paths.
		return true;
	}

}
