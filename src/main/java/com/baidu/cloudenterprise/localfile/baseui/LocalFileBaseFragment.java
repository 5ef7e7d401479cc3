package com.baidu.cloudenterprise.localfile.baseui;

import android.os.Bundle;
import android.view.View;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseFragment;
import com.baidu.cloudenterprise.localfile.model.FileItem;
import com.baidu.cloudenterprise.widget.EmptyView;

import java.util.ArrayList;

/**
 * Base of the local file list fragments. Starts its loader when the view exists, shows the empty
 * view while loading and when a list is empty, and offers the selection of its adapter to the host
 * activity. Back closes the host activity unless a subclass walks back through folders first.
 */
public abstract class LocalFileBaseFragment extends BaseFragment {

    private static final String TAG = "LocalFileBaseFragment";

    protected static final int LOADER_ID = 0;

    /**
     * The list's adapter; the loader callbacks of the subclasses swap cursors into it.
     */
    public LocalFileBaseCursorAdapter mAdapter;

    protected EmptyView mEmptyView;

    protected ISelectChangeListener mSelectChangeListener;

    public void setSelectChangeListener(ISelectChangeListener listener) {
        mSelectChangeListener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getLoaderManager().destroyLoader(LOADER_ID);
    }

    /**
     * Starts the loader and puts the empty view in its loading state; a subclass sets up its list
     * after calling this.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initLoader(LOADER_ID, null);

        mEmptyView = (EmptyView) view.findViewById(R.id.empty_view);
        mEmptyView.setLoading(R.string.loading);
    }

    /**
     * The selected files, in list order.
     */
    public ArrayList<FileItem> getSelectedFiles() {
        return mAdapter.getSelectedFiles();
    }

    /**
     * Selects every selectable row, or none, then reports the new counts to the listener.
     */
    public void selectAll(boolean selectAll) {
        if (selectAll) {
            final int totalItem = mAdapter.getCount();
            for (int i = 0; i < totalItem; i++) {
                mAdapter.addSelectedPosition(i);
            }
        } else {
            mAdapter.removeAllSelectedPositions();
        }
        mAdapter.notifyDataSetChanged();

        if (mSelectChangeListener != null) {
            mSelectChangeListener.onSelectedCountChanged(mAdapter.getSelectedFilesCount(),
                    mAdapter.getSelectableCount());
        }
    }

    /**
     * Shows the empty view's "this folder is empty" state.
     */
    public void showEmptyView() {
        mEmptyView.setLoadNoData(R.string.this_folder_is_empty, R.drawable.myfile_or_destfolder_empty);
    }

    protected abstract void initLoader(int loaderId, final Bundle bundle);

    @Override
    public boolean onBackKeyPressed() {
        // Back closes the host activity, then the base handling runs.
        getActivity().finish();
        return super.onBackKeyPressed();
    }
}
