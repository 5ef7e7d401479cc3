/*
 * Keeps a separate selection for the unuploaded tab, alongside the inherited mSelectionImpl used
 * for the all-files tab. Every selection call is routed to one of the two according to
 * currentTabState. Changing the tab state does not clear either selection, so each tab's choices
 * remain until they are removed or cleared. The unuploaded selection reads file items back through
 * this adapter's getSelectedFile.
 */
package com.baidu.cloudenterprise.localfile.baseui;

import android.content.Context;
import android.util.SparseArray;

import com.baidu.cloudenterprise.localfile.model.FileItem;

import java.util.ArrayList;

/**
 * 上传与未上传基类Adapter
 *
 */
public abstract class UploadFileBaseCursorAdapter extends LocalFileBaseCursorAdapter {

    private static final String TAG = "UploadFileBaseCursorAdapter";

    /**
     * Only 0 selects the unuploaded selection. Any other value, not just 1, routes to the
     * all-files selection.
     */
    private int currentTabState = 0;// 0表示在未上传页面，1表示在全部页面
    private SparseArray<FileItem> mAllSelectedItems = new SparseArray<FileItem>();
    private SparseArray<FileItem> mUnUploadSelectedItems = new SparseArray<FileItem>();
    private SelectionManager mUnUploadSelectionImpl;

    public UploadFileBaseCursorAdapter(Context context) {
        super(context);
        // Created with this adapter as its source, so it stores whatever getSelectedFile returns
        // for a position.
        mUnUploadSelectionImpl = new SelectionManager(this);
    }

    @Override
    public void addSelectedPosition(int position) {
        // Positions without a file item are skipped, so they never count as selected. This is why
        // a full select-all can select fewer rows than getCount.
        if (getSelectedFile(position) != null) {
            if (currentTabState == 0) {
                mUnUploadSelectionImpl.select(position);
            } else {
                mSelectionImpl.select(position);
            }
        }
    }

    @Override
    public void removeSelectedPosition(int position) {
        // No null check is needed here, because deleting a position that is not selected leaves
        // the SparseArray unchanged.
        if (currentTabState == 0) {
            mUnUploadSelectionImpl.deselect(position);
        } else {
            mSelectionImpl.deselect(position);
        }
    }

    @Override
    public void removeAllSelectedPositions() {
        if (currentTabState == 0) {
            mUnUploadSelectionImpl.clear();
        } else {
            mSelectionImpl.clear();
        }
    }


    @Override
    public int getSelectedFilesCount() {
        return currentTabState == 0 ? mUnUploadSelectionImpl.getSelectedCount() : mSelectionImpl.getSelectedCount();
    }

    @Override
    public boolean isSelected(int i) {
        return currentTabState == 0 ? mUnUploadSelectionImpl.isSelected(i) : mSelectionImpl.isSelected(i);
    }

    @Override
    public ArrayList<FileItem> getSelectedFiles() {
        return currentTabState == 0 ? mUnUploadSelectionImpl.getSelectedFiles() : mSelectionImpl.getSelectedFiles();
    }


    /**
     * This only changes routing. Callers must reload or refresh the list themselves, as
     * changeTabState does by restarting the loader.
     */
    public void setCurrentTabState(int index) {
        currentTabState = index;
    }

    public int getCurrentTabState() {
        return currentTabState;
    }

}
