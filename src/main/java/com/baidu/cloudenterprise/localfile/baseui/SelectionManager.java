/*
 * Tracks which list positions are selected and stores the file item that the source returns for
 * each position at the moment it is selected. Callers add, remove or clear entries, then read back
 * the count, whether a position is selected, or the stored items in ascending position order.
 */
package com.baidu.cloudenterprise.localfile.baseui;

import android.util.SparseArray;

import com.baidu.cloudenterprise.localfile.model.FileItem;

import java.util.ArrayList;

/**
 * 封装用来实现listview item的选择逻辑
 *
 */
public class SelectionManager implements ISelectionInterface {

    /**
     * Maps each position to its file item. A position counts as selected even when its stored item
     * is null, because isSelected checks only for the key.
     */
    private SparseArray<FileItem> selectedItems;
    private ISelectionInterface source;

    public SelectionManager(ISelectionInterface source) {
        selectedItems = new SparseArray<FileItem>();
        this.source = source;
    }

    public void select(int position) {
        // Selecting a position that is already selected overwrites its stored item, so it is never
        // counted twice.
        FileItem file = getSelectedFile(position);
        selectedItems.put(position, file);
    }

    public void deselect(int position) {
        selectedItems.delete(position);
    }

    public void clear() {
        selectedItems.clear();
    }

    @Override
    public FileItem getSelectedFile(int i) {
        return source.getSelectedFile(i);
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public ArrayList<FileItem> getSelectedFiles() {
        ArrayList<FileItem> result = new ArrayList<FileItem>();
        final int count = selectedItems.size();
        // SparseArray keeps its keys sorted. If positions 5 and then 2 are selected, the result
        // lists the item for 2 before the item for 5.
        for (int i = 0; i < count; i++) {
            result.add(selectedItems.valueAt(i));
        }
        return result;
    }

    public boolean isSelected(int position) {
        return selectedItems.indexOfKey(position) >= 0;
    }
}
