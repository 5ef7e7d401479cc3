/*
 * Shows local videos as one tab of the upload picker. newInstance stores the tab state in the
 * arguments, and onViewCreated gives it to a new UploadFileVideoAdapter. The loader delivers a
 * pair of cursors: tab state 0 shows the second one and any other state shows the first. Both
 * counts go to the tab listener, the first as tab 1 and the second as tab 0. Item clicks toggle
 * selection and report the selected and total counts.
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
import android.widget.ListView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.localfile.baseui.UploadFileListBaseFragment;
import com.baidu.cloudenterprise.localfile.expansioncursorloader.UploadFileVideoLoader;

/**
 * 视频的列表界面Fragment
 * 
 */
public class UploadFileVideoFragment extends UploadFileListBaseFragment
        implements LoaderCallbacks<Pair<Cursor, MatrixCursor>>, AdapterView.OnItemClickListener {
    private static final String TAG = "UploadFileVideoFragment";

    public static UploadFileVideoFragment newInstance(int currentTabState) {
        UploadFileVideoFragment fragment = new UploadFileVideoFragment();
        Bundle bundle = new Bundle();
        // onViewCreated reads this key back, with 0 as the default.
        bundle.putInt("key_type_all_or_unupload", currentTabState);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initLoader(int id, Bundle args) {
        // The given args are dropped and null is passed instead; onCreateLoader does not use them.
        getLoaderManager().initLoader(id, null, this);
    }

    @Override
    protected void restartLoader(int id, Bundle args) {
        getLoaderManager().restartLoader(id, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params are left unapplied.
        return inflater.inflate(R.layout.upload_file_list_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUploadAdapter = new UploadFileVideoAdapter(getContext());
        mUploadAdapter.setCurrentTabState(getArguments().getInt(
                "key_type_all_or_unupload", 0));

        ListView listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(mUploadAdapter);
        listView.setOnItemClickListener(this);
        // ListView shows mEmptyView in place of the list whenever the adapter has no rows.
        listView.setEmptyView(mEmptyView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's selection view is flipped here for instant feedback. The adapter's position
        // set is updated too, so a later bind redraws the same state.
        View selectionTabView = view.findViewById(R.id.selection_frag_view);
        boolean selected = !selectionTabView.isSelected();
        selectionTabView.setSelected(selected);

        if (selected) {
            mUploadAdapter.addSelectedPosition(position);
        } else {
            mUploadAdapter.removeSelectedPosition(position);
        }
        if (null != mSelectChangeListener) {
            // The total is the adapter's row count for this tab's cursor, so selecting every row
            // leads the activity to show deselect-all.
            mSelectChangeListener.onSelectedCountChanged(mUploadAdapter.getSelectedFilesCount(),
                    mUploadAdapter.getCount());
        }
    }

    @Override
    public Loader<Pair<Cursor, MatrixCursor>> onCreateLoader(int id, Bundle args) {
        return new UploadFileVideoLoader(getContext());
    }

    @Override
    public void onLoadFinished(Loader<Pair<Cursor, MatrixCursor>> loader,
            Pair<Cursor, MatrixCursor> data) {

        // Tab state 0 maps to data.second and other tab states to data.first. An empty cursor is
        // still swapped in to clear old rows; only a null pair skips the swap.
        if (mUploadAdapter.getCurrentTabState() == 0) {
            if (null == data || null == data.second || data.second.getCount() == 0) {
                showEmptyView();
            }
            // 以防cursor读取异常的时候没有数据所以要判空
            if (null != data) {
                mUploadAdapter.swapCursor(data.second);
            }
        } else {
            if (null == data || null == data.first || data.first.getCount() == 0) {
                showEmptyView();
            }
            if (null != data) {
                mUploadAdapter.swapCursor(data.first);
            }
        }
        // Both counts are reported on every load, whichever tab this page is, and a null cursor
        // skips only its own report. For example, a second cursor with 4 rows gives
        // onTabCountChanged(0, 4).
        if (null != mTabChangeListener && null != data) {
            if (data.first != null) {
                mTabChangeListener.onTabCountChanged(1,
                        data.first.getCount());
            }
            if (data.second != null) {
                mTabChangeListener.onTabCountChanged(0,
                        data.second.getCount());
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Pair<Cursor, MatrixCursor>> loader) {

    }

}
