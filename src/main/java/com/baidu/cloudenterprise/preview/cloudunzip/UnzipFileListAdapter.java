/*
 * Shows each cursor row of an archive's file listing as a list item with name, size and icon. It
 * also keeps a selection map keyed by file name, and that map drives the list's check states.
 * bindView reads the row's columns and, in multiple-choice mode, reapplies each item's checked
 * state from the map on every bind, so the map rather than the ListView holds the selection.
 * Selection changes go through addSelectItem or selectOrDeselectAll, and both report the new count
 * to the OnArticleSelectedListener. The constructor passes a null cursor, so a cursor must be set
 * before selectOrDeselectAll, which reads its row count.
 */
package com.baidu.cloudenterprise.preview.cloudunzip;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseFragment;
import com.baidu.cloudenterprise.cloudfile.CloudFilePathUtils;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileContract;
import com.baidu.cloudenterprise.kernel.storage.db.cursor.CursorUtils;
import com.baidu.cloudenterprise.kernel.util.FileSizeUtil;
import com.baidu.cloudenterprise.widget.pulldownlistview.CheckableItemLayout;
import com.baidu.cloudenterprise.widget.pulldownlistview.PullWidgetListView;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 解压文件列表adapter
 */
public class UnzipFileListAdapter extends CursorAdapter {

    private static final String TAG = "UnzipFileListAdapter";

    /**
     *解压item点击事件回调接口
     */
    protected UnzipItemClickListener mActionListener;
    /**
     * 选中文件映射（文件名 -> 文件item）
     */
    private Map<String, UnzipFileItem> mSelectMap = new HashMap<>();
    private final LayoutInflater mInflater;
    /**
     * 文件列表显示view
     */
    private PullWidgetListView mObjectListListView;
    /**
     * 选择文件回调
     */
    OnArticleSelectedListener mSelectedListener;
    /**
     * 是否显示全部文件名
     */
    private boolean mShowFullFileName;

    /**
     * 构造函数
     * @param fragment 显示fragment
     * @param view 显示view
     * @param listener 监听选择事件
     */
    public UnzipFileListAdapter(BaseFragment fragment, PullWidgetListView view, OnArticleSelectedListener listener) {
        // No initial cursor and no auto-requery, so the list stays empty until a cursor is set on
        // the adapter.
        super(fragment.getContext(), null, false);
        mInflater = (LayoutInflater) fragment.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mObjectListListView = view;
        mSelectedListener = listener;
        mShowFullFileName = false;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final UnzipFileViewHolder holder = new UnzipFileViewHolder(this, (byte) 0);
        final View view = mInflater.inflate(R.layout.fragment_unzip_filelist_item, parent, false);
        holder.moreButton = (ImageButton) view.findViewById(android.R.id.button1);
        holder.nameView = (TextView) view.findViewById(R.id.item_name);
        holder.icon = (ImageView) view.findViewById(R.id.item_icon);
        holder.sizeView = (TextView) view.findViewById(R.id.item_size);

        // Read only when a row view is inflated, so changing the flag affects new views but not
        // recycled ones that bindView reuses.
        if (mShowFullFileName) {
            holder.nameView.setMaxLines(3);
        } else {
            holder.nameView.setSingleLine(true);
        }
        // The holder rides on the view so bindView can reach the child views without calling
        // findViewById again.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        UnzipFileViewHolder holder = (UnzipFileViewHolder) view.getTag();

        String serverPath = cursor.getString(cursor.getColumnIndex("server_path"));
        String serverFileName = cursor.getString(cursor.getColumnIndex("file_name"));
        boolean isDirectory = CloudFileContract.isDirectoryType(cursor.getInt(cursor.getColumnIndex("isdir")));
        // The size is formatted even for directories; the visibility switch below hides it for
        // them.
        String fileSizeString = FileSizeUtil.formatFileSize(cursor.getLong(cursor.getColumnIndex("file_size")));
        holder.nameView.setText(serverFileName);
        holder.sizeView.setText(fileSizeString);
        if (isDirectory) {
            holder.sizeView.setVisibility(View.GONE);
        } else {
            holder.sizeView.setVisibility(View.VISIBLE);
        }

        int fileIconRes = CloudFilePathUtils.getFileIconRes(serverFileName, isDirectory, serverPath);

        holder.icon.setImageResource(fileIconRes);

        // The choice mode is read on every bind, so a mode switch shows up on each row as it is
        // rebound.
        final int choiceMode = mObjectListListView.getChoiceMode();
        ((CheckableItemLayout) view).setChoiceMode(choiceMode);

        if (choiceMode == ListView.CHOICE_MODE_MULTIPLE) {
            holder.moreButton.setVisibility(View.GONE);
            // ListView positions count header views but cursor positions do not; with one header,
            // cursor row 3 is list item 4.
            final int headerViewCount = mObjectListListView.getHeaderViewsCount();
            Set<String> keyList = getSelectKeyList();
            if (keyList.contains(serverFileName)) {
                mObjectListListView.setItemChecked(headerViewCount + cursor.getPosition(), true);
            } else {
                mObjectListListView.setItemChecked(headerViewCount + cursor.getPosition(), false);
            }
        } else {
            holder.moreButton.setVisibility(View.VISIBLE);
        }

        if (holder.moreButton != null) {
            // The tag and listener are reset on every bind because a recycled view may have shown
            // another row; the listener gets a fresh snapshot of this row.
            holder.moreButton.setTag(cursor.getPosition());
            holder.moreButton.setOnClickListener(new UnzipItemClickListener(this, serverFileName, createFormCursor(cursor)));
        }
    }

    /**
     * 设置选择框选中状态
     */
    private void setCheckBoxChecked(final CheckBox checkBox, String key) {
        // Checks the box exactly when the key is in the current selection.
        final Set<String> keyList = getSelectKeyList();
        if (keyList == null) {
            checkBox.setChecked(!checkBox.isChecked());
        } else {
            checkBox.setChecked(keyList.contains(key));
        }
    }

    /**
     * 全选/取消全选
     */
    public void selectOrDeselectAll(boolean selectAll) {
        // Selects every row only when not all are selected and selectAll is false; otherwise it
        // clears. For example, with 5 rows, 2 selected and selectAll false, the other 3 are added
        // and the map holds 5; with selectAll true the map is emptied to 0.
        if (mSelectMap.size() != mCursor.getCount() && !selectAll) {   //未全选时选中全部文件
            Cursor cursor = this.getCursor();
            if (CursorUtils.hasRows(cursor)) {
                cursor.moveToFirst();
                do {
                    String fileName = cursor.getString(cursor.getColumnIndex("file_name"));
                    boolean isDirectory = CloudFileContract.isDirectoryType(cursor.getInt(cursor.getColumnIndex("isdir")));
                    if (getSelectKeyList() == null) {
                        mSelectMap.put(fileName, createFormCursor(cursor));
                    } else {
                        if (!getSelectKeyList().contains(fileName)) {
                            mSelectMap.put(fileName, createFormCursor(cursor));
                        }
                    }
                }while (cursor.moveToNext());
            }
        } else {      //否则清空
            mSelectMap.clear();
        }
        // The listener gets the selected count and the total row count, for example (5, 5) or (0,
        // 5).
        if (mSelectedListener != null) {
            mSelectedListener.onSelectedOrDeselectAllChange(mSelectMap.size(), mCursor.getCount());
        }
        // Rebinding the visible rows makes bindView push the new selection into the ListView's
        // check states.
        notifyDataSetChanged();
    }

    /**
     * 是否已全选
     */
    public boolean isSelectAll() {
        if (mCursor == null) {
            return false;
        }
        // Compares counts only, so an empty cursor with an empty map counts as all selected (0 ==
        // 0). Rows with duplicate names share one key, so their count can never be reached.
        return mSelectMap.size() == mCursor.getCount();
    }

    /**
     * 从cursor 创建文件item 对象
     */
    public UnzipFileItem createFormCursor(Cursor cursor) {
        // Reads the row the cursor is on now, so the cursor must sit on a valid row; the returned
        // item does not change if the cursor moves later.
        UnzipFileItem item = new UnzipFileItem(this);
        item.name = cursor.getString(cursor.getColumnIndex("server_path"));
        item.path = cursor.getString(cursor.getColumnIndex("file_name"));
        item.type = cursor.getInt(cursor.getColumnIndex("isdir"));
        item.size = cursor.getLong(cursor.getColumnIndex("file_size"));
        return item;
    }

    /**
     * 获取选择文件映射
     */
    public Map<String, UnzipFileItem> getSelectMap() {
        // Returns the adapter's own map, so changes a caller makes alter the selection without any
        // listener callback.
        return mSelectMap;
    }

    /**
     * 获取选择的文件
     */
    public UnzipFileItem getSelectFile(String key) {
        return mSelectMap.get(key);
    }

    /**
     * 获取所有选中文件名
     */
    public Set<String> getSelectKeyList() {
        // keySet is a live view of the map, so removing a key here removes that selection.
        return mSelectMap.keySet();
    }

    /**
     * 获取所有选中item对象
     */
    public Collection<UnzipFileItem> getSelectValuesList() {
        return mSelectMap.values();
    }

    /**
     * 获取选中文件数量
     */
    public int getSelectSize() {
        return mSelectMap.size();
    }

    /**
     * 清空选中文件映射
     */
    public void resetSelectMap() {
        mSelectMap.clear();
    }

    /**
     * 切换item的选中状态：未选中则加入映射，已选中则移除
     */
    public void addSelectItem(int position, String key, UnzipFileItem item) {
        // Toggles: a key absent from the map is added, and a present one is removed. position is
        // only passed on to the listener.
        if (mSelectMap.get(key) == null) {
            mSelectMap.put(key, item);
        } else {
            mSelectMap.remove(key);
        }
        if (mSelectedListener != null) {
            mSelectedListener.onSelectedItemChange(position, mSelectMap.size());
        }
    }

    /**
     * 文件列表选择事件回调接口
     */
    public interface OnArticleSelectedListener {
        void onSelectedSingleItem(View itemView, String fileName, UnzipFileItem item);
        /**
         * position is whatever the caller gave addSelectItem; selectCount is the map size after
         * the toggle.
         */
        void onSelectedItemChange(int position, int selectCount);
        void onSelectedOrDeselectAllChange(int selectCount, int totalCount);
    }

    public void setActionListener(UnzipItemClickListener actionListener) {
        mActionListener = actionListener;
    }
}
