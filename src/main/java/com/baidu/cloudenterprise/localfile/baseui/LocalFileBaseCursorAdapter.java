package com.baidu.cloudenterprise.localfile.baseui;

import android.content.Context;
import android.support.v4.widget.CursorAdapter;

import com.baidu.cloudenterprise.localfile.model.FileItem;

import java.util.ArrayList;

/**
 * Base of the local file list adapters, the cursor-backed form of {@link LocalFileBaseAdapter}:
 * rows come from a loader's cursor, and the selection is kept by list position in a
 * {@link SelectionManager} that asks this adapter for the file at a position.
 */
public abstract class LocalFileBaseCursorAdapter extends CursorAdapter implements ISelectionInterface {

    private static final String TAG = "LocalFileBaseCursorAdapter";
    protected Context mContext;
    protected SelectionManager mSelectionImpl;

    public LocalFileBaseCursorAdapter(Context context) {
        // No cursor yet and no auto-requery: the loader swaps cursors in.
        super(context, null, false);
        mContext = context;
        mSelectionImpl = new SelectionManager(this);
    }

    /**
     * Marks the item at a given position as selected.
     *
     * @param position Listview's position
     */
    public void addSelectedPosition(int position) {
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
     * Whether the item at position i is selected.
     */
    public boolean isSelected(int i) {
        return mSelectionImpl.isSelected(i);
    }

    /**
     * The number of rows that can be selected: every row here; adapters whose lists hold rows
     * that cannot be selected (folders) count fewer.
     */
    public int getSelectableCount() {
        return getCount();
    }
}
