/*
 * Shows the images of one media folder, identified by the buket_id argument, in a grid for one of
 * two tabs chosen by key_type_all_or_unupload. UploadFileImageLoader, built with that folder id,
 * yields a pair of cursors. Tab state 0 shows the second cursor and any other state shows the
 * first. After each load, both counts go to mTabChangeListener, the second as tab 0 and the first
 * as tab 1. Tapping a cell toggles its overlay, its checkbox and the adapter's selected positions,
 * then reports the selected and total counts.
 */
package com.baidu.cloudenterprise.localfile.upload;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.localfile.baseui.UploadFileListBaseFragment;
import com.baidu.cloudenterprise.localfile.expansioncursorloader.UploadFileImageLoader;
import com.baidu.cloudenterprise.widget.GridViewEx;

/**
 * 图片Fragment
 */
public class UploadFileImageFragment extends UploadFileListBaseFragment
	implements LoaderCallbacks<Pair<Cursor, MatrixCursor>>, AdapterView.OnItemClickListener {

	private  final static String TAG = UploadFileImageFragment.class.getSimpleName();

	
	
	/** 顶部显示文字的text*/
	private  TextView mTextView;
	
	/** 当前图片所属文件夹id*/
	private  String mBucketId;
	
	
	@Override
	protected void initLoader(int loaderId, Bundle args) {

		// Args are not passed on; onCreateLoader takes the folder id from the fragment arguments
		// instead.
		getLoaderManager().initLoader(loaderId, null, this);
	}
	
	
	@Override
	protected void restartLoader(int loaderId, Bundle args) {
		getLoaderManager().restartLoader(loaderId, null, this);
	}


	/**
	 * 创建一个新的实例
	 */
	public static UploadFileImageFragment newInstance(String bucketId, int currentTab){

		final UploadFileImageFragment instance = new UploadFileImageFragment();

		final Bundle arguments = new Bundle();
		// The key spelling buket_id must match the read in onCreateLoader.
		arguments.putString("buket_id", bucketId);
		arguments.putInt("key_type_all_or_unupload", currentTab);
		instance.setArguments(arguments);

		return instance;
	}

	@Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

		return inflater.inflate(R.layout.upload_file_image_fragment, null);

	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mUploadAdapter = new UploadFileImageAdapter(getContext());
        // A missing tab state defaults to 0, the tab that shows the pair's second cursor.
        mUploadAdapter.setCurrentTabState(getArguments().getInt("key_type_all_or_unupload",
                0));

		mTextView = (TextView) view.findViewById(R.id.text_num);

		GridViewEx gridView = (GridViewEx) view.findViewById(R.id.folder_grid);
		gridView.setAdapter(mUploadAdapter);
		gridView.setOnItemClickListener(this);
		gridView.setEmptyView(mEmptyView);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		View tick = view.findViewById(R.id.forgound);
		boolean flag = !tick.isSelected();

		tick.setSelected(flag);

		ImageView checkbox = (ImageView) view.findViewById(R.id.checkbox);
		// Uses the same visibility rule as the adapter's bindView, so a tapped cell looks the same
		// after it is redrawn.
		if (flag) {
			checkbox.setVisibility(View.VISIBLE);
		} else {
			checkbox.setVisibility(View.GONE);
		}
		if (flag) {
			mUploadAdapter.addSelectedPosition(position);
		} else {
			mUploadAdapter.removeSelectedPosition(position);
		}

		if (null != mSelectChangeListener){
			// The total is every cell of the cursor currently shown.
			mSelectChangeListener.onSelectedCountChanged(mUploadAdapter.getSelectedFilesCount(),
					mUploadAdapter.getCount());

		}
	}


	@Override
	public Loader<Pair<Cursor, MatrixCursor>> onCreateLoader(int loaderId, Bundle args) {


		// Read on each loader creation, including after restartLoader; a missing argument gives
		// the loader a null id.
		mBucketId = getArguments().getString("buket_id");

		return new UploadFileImageLoader(getContext(), mBucketId);
	}

	@Override
	public void onLoadFinished(Loader<Pair<Cursor, MatrixCursor>> loader,
			Pair<Cursor, MatrixCursor> data) {

		if (mUploadAdapter.getCurrentTabState() == 0) {
			// Empty or missing data shows the empty view; a non-null pair is still swapped in so
			// old images are cleared, while a null pair keeps the previous cursor.
			if (data == null || data.second == null || data.second.getCount() == 0) {

				showEmptyView();
			}
            if (null != data){
                mUploadAdapter.swapCursor(data.second);
            }

		} else {
			if (data == null || data.first == null || data.first.getCount() == 0) {

				showEmptyView();
			}
            if (null != data){
                mUploadAdapter.swapCursor(data.first);
            }
		}

		// 更新各tab的文件数量
		if (mTabChangeListener != null) {

			// Each count is sent only when its cursor is present.
			if (data != null && data.first != null) {

				mTabChangeListener.onTabCountChanged(1, data.first.getCount());
			}

			if (data != null && data.second != null){

				mTabChangeListener.onTabCountChanged(0, data.second.getCount());
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Pair<Cursor, MatrixCursor>> loader) {
	}



	public void setTextView(String text) {

		// Needs onViewCreated to have run, since mTextView is looked up there.
		mTextView.setText(text);
	}
}
