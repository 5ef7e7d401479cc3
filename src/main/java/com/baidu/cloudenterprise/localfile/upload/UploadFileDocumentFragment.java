/*
 * Lists local documents for one of two tabs, chosen by the key_type_all_or_unupload argument, and
 * lets the user tick them for upload. A single UploadFileDocumentLoader yields a pair of cursors.
 * Tab state 0 shows the pair's second cursor and any other state shows the first. On every load,
 * both cursors' counts go to mTabChangeListener, the second as tab 0 and the first as tab 1. Each
 * tick change reports the selected and total counts to mSelectChangeListener.
 */
package com.baidu.cloudenterprise.localfile.upload;

import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.localfile.baseui.UploadFileListBaseFragment;
import com.baidu.cloudenterprise.localfile.expansioncursorloader.UploadFileDocumentLoader;

/**
 * 文档Fragment（包括 所有/未上传 界面）
 */
public class UploadFileDocumentFragment extends UploadFileListBaseFragment
	 implements LoaderCallbacks<Pair<MatrixCursor, MatrixCursor>>, AdapterView.OnItemClickListener {

	private final static String TAG = UploadFileDocumentFragment.class.getSimpleName();

	/**
	 * 创建一个新的实例
	 */
	public static UploadFileDocumentFragment newInstance(int currentTab){

		 final UploadFileDocumentFragment instance = new UploadFileDocumentFragment();

		 final Bundle arguments = new Bundle();
		 // The tab state is read back in onViewCreated, where 0 is also the default when the key
		 // is missing.
		 arguments.putInt("key_type_all_or_unupload", currentTab);
		 instance.setArguments(arguments);

		 return instance;
	}
	

	@Override
	protected void initLoader(int loaderId, Bundle args) {
		// The args are dropped because onCreateLoader builds the same loader whatever the id or
		// args.
		getLoaderManager().initLoader(loaderId, null, this);
	}

	
	
	@Override
	protected void restartLoader(int loaderId, Bundle args) {
		// restartLoader discards any existing loader with this id and builds a fresh one through
		// onCreateLoader, forcing a reload.
		getLoaderManager().restartLoader(loaderId, null, this);
	}


	@Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

		return inflater.inflate(R.layout.upload_file_list_fragment, null);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		
		mUploadAdapter = new UploadFileDocumnetAdapter(getContext());
		mUploadAdapter.setCurrentTabState(getArguments().getInt("key_type_all_or_unupload",
                0));

		ListView listView = (ListView) view.findViewById(R.id.list);
		listView.setAdapter(mUploadAdapter);
		listView.setOnItemClickListener(this);
		listView.setEmptyView(mEmptyView);

	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		View tick = view.findViewById(R.id.selection_frag_view);
		// The tick view's selected state acts as the toggle; the adapter's position set is updated
		// to match so bindView draws the row correctly after scrolling.
		boolean flag = !tick.isSelected();

		tick.setSelected(flag);

		if (flag) {

			mUploadAdapter.addSelectedPosition(position);

		} else {
			mUploadAdapter.removeSelectedPosition(position);
		}

		if (null != mSelectChangeListener){

			// The total is getCount(), every row of the cursor currently shown.
			mSelectChangeListener.onSelectedCountChanged(mUploadAdapter.getSelectedFilesCount(),
					mUploadAdapter.getCount());
		}

	}


	@Override
	public Loader<Pair<MatrixCursor, MatrixCursor>> onCreateLoader(int loaderId, Bundle args) {

		return new UploadFileDocumentLoader(getContext());
	}

	@Override
	public void onLoadFinished(Loader<Pair<MatrixCursor, MatrixCursor>> loader,
			Pair<MatrixCursor, MatrixCursor> data) {

		if (mUploadAdapter.getCurrentTabState() == 0) {
			// An empty or missing cursor shows the empty view, yet a non-null pair is still
			// swapped in so stale rows are cleared.
			if (data == null || data.second == null || data.second.getCount() == 0) {

				showEmptyView();
			}
			// A null pair leaves the previous cursor in the adapter.
			if (data != null) {
				mUploadAdapter.swapCursor(data.second);
			}

		} else {
			if (data == null || data.first == null || data.first.getCount() == 0) {

				showEmptyView();
			}
			if (data != null) {
				mUploadAdapter.swapCursor(data.first);
			}
		}

		// 更新各tab的文件数量
		if (mTabChangeListener != null) {

			// Counts are sent per cursor, so a null cursor sends nothing for that tab.
			if (data != null && data.first != null) {

				mTabChangeListener.onTabCountChanged(1, data.first.getCount());
			}

			if (data != null && data.second != null){

				mTabChangeListener.onTabCountChanged(0, data.second.getCount());
			}
		}

	}

	@Override
	public void onLoaderReset(Loader<Pair<MatrixCursor, MatrixCursor>> loader) {
	}

}
