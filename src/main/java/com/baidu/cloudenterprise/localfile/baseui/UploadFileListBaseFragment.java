/*
 * Base fragment for one page of the upload file picker. It switches between the unuploaded and
 * all-files views and serves select-all and selected-file queries through mUploadAdapter.
 * changeTabState flips the adapter's tab state and restarts loader 0 so the list reloads.
 * selectAll changes the adapter's selection, refreshes the list and then reports the counts to the
 * listener. Subclasses must assign mUploadAdapter before any of these methods run.
 */
package com.baidu.cloudenterprise.localfile.baseui;

import android.os.Bundle;

import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.localfile.model.FileItem;
import com.baidu.cloudenterprise.localfile.upload.ITabChangeListener;
import com.baidu.cloudenterprise.view.IPagerFragment;

import java.util.ArrayList;

/**
 * 上传与未上传基类Fragment
 *
 */
public abstract class UploadFileListBaseFragment extends LocalFileBaseFragment implements IPagerFragment {

    private static final String TAG = "UploadFileListBaseFragment";
    /**
     * UNUPLOADED_FILE and ALL_FILE match the adapter's currentTabState: 0 routes to the unuploaded
     * selection and 1 to all files.
     */
    public static final String KEY_TYPE = "key_type_all_or_unupload";
    public static final int UNUPLOADED_FILE = 0;
    public static final int ALL_FILE = 1;


    protected ITabChangeListener mTabChangeListener;

    protected UploadFileBaseCursorAdapter mUploadAdapter;

    protected abstract void restartLoader(int loaderId, final Bundle bundle);




    @Override
    public void setSelectChangeListener(ISelectChangeListener listener) {
        mSelectChangeListener = listener;
    }


    public void setTabChangeListener(ITabChangeListener listener) {
        mTabChangeListener = listener;
    }

    /**
     * TabTile上传与未上传状态切换
     */
    public void changeTabState(int state) {
        // If the requested state is already current, the method returns without reloading or
        // touching any selection.
        if (mUploadAdapter.getCurrentTabState() != state) {
            mUploadAdapter.setCurrentTabState(state);
            restartLoader(0, null);
        }
    }

    /**
     * 得到选中的文件集合
     *
     * @return 选中的文件集合
     */
    @Override
    public ArrayList<FileItem> getSelectedFiles() {
        return mUploadAdapter.getSelectedFiles();
    }

    /**
     * 全选或取消全选
     *
     * @param selectAll true 全选 false 取消全选
     */
    @Override
    public void selectAll(boolean selectAll) {
        // Every row is tried, but addSelectedPosition skips rows that have no file item. With 10
        // rows of which 2 have none, the listener receives 8 as the selected count.
        final int totalItem = mUploadAdapter.getCount();
        if (selectAll) {
            for (int i = 0; i < totalItem; i++) {
                mUploadAdapter.addSelectedPosition(i);
            }

        } else {
            // Clears only the current tab's selection; the other tab's selection is kept.
            mUploadAdapter.removeAllSelectedPositions();
        }
        mUploadAdapter.notifyDataSetChanged();

        // The counts are read after the selection changes, so the listener always sees the new
        // totals for the current tab.
        if (mSelectChangeListener != null) {
            mSelectChangeListener.onSelectedCountChanged(mUploadAdapter.getSelectedFilesCount(),
                    mUploadAdapter.getSelectableCount());
        }
    }


    @Override
    public void onFragmentChanged(boolean isVisible) {
        // Leaving the page clears its current-tab selection, which also notifies the listener.
        if (!isVisible) {
            selectAll(false);
        }

        // The title bar's right button is enabled only when the list has rows. This check runs
        // whether the page is being shown or hidden.
        if (mUploadAdapter.getCount() > 0) {
            ((BaseActivity) getActivity()).getTitleBar().setRightEnable(true);
        } else {
            ((BaseActivity) getActivity()).getTitleBar().setRightEnable(false);
        }

    }
}
