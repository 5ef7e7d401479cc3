package com.baidu.cloudenterprise.localfile.baseui;

import android.content.Context;
import android.widget.BaseAdapter;

import com.baidu.cloudenterprise.localfile.model.FileItem;

import java.util.ArrayList;

/**
 * 本地文件Adapter
 *
 */
public abstract class LocalFileBaseAdapter extends BaseAdapter implements ISelectionInterface{

    private static final String TAG = "LocalFileBaseAdapter";
    protected Context mContext;
    protected SelectionManager mSelectionImpl;

    public LocalFileBaseAdapter(Context context) {
        mContext = context;
        // Selection is delegated to a manager that looks files up through this adapter's
        // getSelectedFile, so subclasses must supply it.
        mSelectionImpl = new SelectionManager(this);
    }

    /**
     * Marks the item at a given position as selected.
     *
     * @param position Listview's position
     */
    public void addSelectedPosition(int position) {
        // Stores the file found at this position now; the entry is keyed by position, not by file.
        mSelectionImpl.select(position);
    }

    public void removeSelectedPosition(int position) {
        mSelectionImpl.deselect(position);
    }

    public void removeAllSelectedPositions() {
        mSelectionImpl.clear();
    }

    public int getSelectedFilesCount() {
        return mSelectionImpl.getSelectedCount();
    }

    /**
     * Get all selected files.
     *
     * @return The selected files.
     */
    public ArrayList<FileItem> getSelectedFiles() {
        return mSelectionImpl.getSelectedFiles();
    }

    /**
     * 判断第i个item是否被选中
     * @param i 第i个item
     * @return  选中 true  否则 false
     */
    public boolean isSelected(int i) {
        return mSelectionImpl.isSelected(i);
    }

}
