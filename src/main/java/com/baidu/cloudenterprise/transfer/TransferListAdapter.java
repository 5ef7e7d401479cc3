/*
 * Feeds an expandable list of transfer tasks in up to three groups, each backed by its own Cursor
 * keyed by a group id (106 for failed, 109 for uploading, 110 for completed). setGroupCursor
 * stores a group's cursor, adds or removes the group so the visible order stays failed, uploading,
 * completed, recomputes the all-paused flag from the uploading rows and notifies the list. Each
 * child view is bound by picking a child type from its group and the row's state column, then
 * handing the row to the matching bind method. A select mode shares the selectedIds list with the
 * selection methods, which report the count to a SelectCountListener.
 */
package com.baidu.cloudenterprise.transfer;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.cloudenterprise.CloudApplication;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.account.EnterpriseInfo;
import com.baidu.cloudenterprise.base.utils.WifiDownloadConfig;
import com.baidu.cloudenterprise.kernel.device.network.NetworkStateHelper;
import com.baidu.cloudenterprise.kernel.device.network.NetworkUtils;
import com.baidu.cloudenterprise.kernel.util.FileSizeUtil;
import com.baidu.cloudenterprise.transfer.util.FileNameUtil;
import com.baidu.cloudenterprise.widget.RotateProgress;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 上传列表adapter
 */
abstract class TransferListAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

    /**
     * Visible groups in display order; each Pair holds the group id first and its title string
     * resource second. A group is in this list only while its cursor has rows.
     */
    private final List<Pair<Integer, Integer>> groups;
    /**
     * Cursors keyed by group id, not by position; callers turn a position into the key through
     * getGroupId.
     */
    private final SparseArray<Cursor> cursors;

    /**
     * The three group descriptors are fixed instances, so updateGroupList can reuse them in groups
     * and compare them by reference.
     */
    private final Pair<Integer, Integer> failedGroup;
    private final Pair<Integer, Integer> uploadingGroup;
    private final Pair<Integer, Integer> completedGroup;

    /**
     * True when no row in the uploading cursor has state 100 or 104; it drives the text and tag of
     * the uploading group's header button.
     */
    private boolean allPaused;

    private final Context context;
    private final LayoutInflater inflater;

    private boolean selectMode;
    /**
     * Row _id values of the checked children, read by bindChildView to set each checkbox and
     * cleared by setSelectMode, selectOnly, selectAll, clearSelection and resetSelectedIds.
     */
    private final ArrayList<Integer> selectedIds = new ArrayList<Integer>();

    /**
     * Set once in the constructor; when true, createViewHolder blanks the speed label.
     */
    private final boolean compactDensity;
    private SelectCountListener selectCountListener;
    protected ReloadClickListener reloadListener;
    /**
     * Ids of rows bound as uploading since the uploading cursor was last set; setGroupCursor
     * clears it and bindUploadingItem adds to it.
     */
    protected HashSet<Integer> activeIds;
    protected View.OnClickListener clickListener;
    protected RunningStateListener runningStateListener;
    protected boolean isBusinessAccount;

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the group's shared cursor already moved to the row, so the caller must read from
        // it before another call moves it.
        return (Object) getChildCursor(groupPosition, childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return (Object) getGroupInfo(groupPosition);
    }

    /**
     * 绑定正在上传的View
     */
    protected abstract void bindUploadingItem(Context context, Cursor cursorChild, ViewHolder holder);
    /**
     * 绑定完成的View
     */
    protected abstract void bindCompletedItem(Cursor cursorChild, ViewHolder holder);
    /**
     * 绑定重新上传的View
     */
    protected abstract void bindReuploadItem(Context context, Cursor cursorChild, ViewHolder holder);
    /**
     * 绑定失败任务的View
     */
    protected abstract void bindFailedItem(Context context, Cursor cursorChild, ViewHolder viewHolder);
    /**
     * 获得图标资源ID
     *
     * @param titleView 标题view
     * @return 资源id
     */
    protected abstract int getIconRes(TextView titleView, String transmitterType,
                                      String title);
    /**
     * 获取暂停状态的文字资源
     *
     * @return 文字资源id
     */
    protected abstract int getPauseTextRes();
    /**
     * 加载图标
     *
     * @param childType 类型
     * @param iconView 图标View
     * @param title 文件名
     * @param filePath 本地路径
     * @param transmitterType 发送类型
     * @param titleView 标题view
     */
    protected abstract void loadIcon(int childType, ImageView iconView, String title,
                                     String filePath, String transmitterType, TextView titleView);
    /**
     * 构造方法
     */
    public TransferListAdapter(Context context, int[] groupTitleIds) {
        this.context = context;
        cursors = new SparseArray<Cursor>();
        inflater = LayoutInflater.from(context);

        groups = new ArrayList<Pair<Integer, Integer>>();

        // groupTitleIds must hold at least three entries, in the order failed, uploading,
        // completed.
        failedGroup = new Pair<Integer, Integer>(106, groupTitleIds[0]);
        uploadingGroup = new Pair<Integer, Integer>(109, groupTitleIds[1]);
        completedGroup = new Pair<Integer, Integer>(110, groupTitleIds[2]);

        selectMode = false;
        allPaused = true;
        activeIds = new HashSet<Integer>(2);
        // Reads the account's enterprise info during construction, so AccountManager must already
        // have it.
        updateAccountType(false);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // DENSITY_MEDIUM is 160 dpi, so a 120 dpi screen counts as compact and a 240 dpi screen
        // does not.
        if (metrics.densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            compactDensity = true;
        } else {
            compactDensity = false;
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public int getGroupCount() {
        return groups.size();
    }

    public int getChildrenCount(int groupPosition) {
        // A position past the end gives group id 0; a missing cursor counts as zero children.
        Cursor cursor = cursors.get((int) getGroupId(groupPosition));
        return cursor == null ? 0 : cursor.getCount();
    }

    /**
     * 获取分组信息
     *
     * @param groupPosition 分组位置
     * @return 分组信息
     */
    public Pair<Integer, Integer> getGroupInfo(int groupPosition) {
        // Positions at or past the end return null, which getGroupId turns into id 0.
        if (groups.isEmpty() || groupPosition >= groups.size()) {
            return null;
        }
        return groups.get(groupPosition);
    }

    public Cursor getChildCursor(int groupPosition, int childPosition) {
        Cursor cursor = cursors.get((int) getGroupId(groupPosition));
        // The cursor is returned even when closed or when the position is past its end, with its
        // position left unchanged; callers check isClosed themselves.
        if (cursor != null && !cursor.isClosed() && childPosition < cursor.getCount()) {
            cursor.moveToPosition(childPosition);
        }
        return cursor;
    }

    /**
     * 设置分组的游标
     *
     * @param gid 分组id
     * @param cursor 游标
     */
    void setGroupCursor(int gid, Cursor cursor) {
        // The adapter owns each stored cursor and closes the previous one for the same gid (a
        // loader started again hands the same cursor back, which stays open). When
        // null is passed, the closed cursor stays in the map, but the group leaves the list and
        // can no longer be reached by position.
        Cursor cursorOld = cursors.get(gid);
        if (cursorOld != null && cursorOld != cursor) {
            cursorOld.close();
        }
        // Only the uploading group's rows decide allPaused; setting any other group leaves the
        // flag as it was.
        if (gid == uploadingGroup.first) {
            // 默认全部暂停
            allPaused = true;
            if (cursor != null && cursor.getCount() > 0) {
                int position = 0;
                int count = cursor.getCount();
                // Scans every row: one row in state 100 or 104 is enough to clear the flag, so
                // states 105, 104, 105 give false while all 105 keep it true.
                while (position < count) {
                    cursor.moveToPosition(position);
                    int state = cursor.getInt(cursor.getColumnIndex("state"));
                    // 存在等待中或运行中的任务
                    if (state == 100
                            || state == 104) {
                        allPaused = false;
                    }
                    position++;
                }
                // Rewinds after the scan so the cursor is not left on the last visited row.
                cursor.moveToFirst();
            }
        }

        // The uploading rows changed, so the active ids are rebuilt as those rows are bound again.
        if (uploadingGroup.first == gid) {
            activeIds.clear();
        }

        // The group list is updated before notifying, so the list reads the new group count.
        updateGroupList(groups, gid, cursor);

        if (cursor == null) {
            notifyDataSetInvalidated();
        } else {
            // Stored only when non-null; a cursor with zero rows is still kept here even though
            // its group has left the list.
            cursors.put(gid, cursor);
            notifyDataSetChanged();
        }
    }

    /**
     * 选中数量监听器
     *
     * @param selectCountListener 监听
     */
    void setSelectCountListener(SelectCountListener selectCountListener) {
        this.selectCountListener = selectCountListener;
    }

    /**
     * 加载监听器
     *
     * @param listener 监听
     */
    void setReloadListener(ReloadClickListener listener) {
        this.reloadListener = listener;
    }

    void setRunningStateListener(RunningStateListener listener) {
        this.runningStateListener = listener;
    }

    /**
     * Update the groups list and add/remove group in it.
     */
    private void updateGroupList(List<Pair<Integer, Integer>> groups, int gid, Cursor cursor) {
        // Remove empty group.
        if (cursor == null || cursor.getCount() == 0) {
            Iterator<Pair<Integer, Integer>> iter = groups.iterator();
            Pair<Integer, Integer> pair;
            while (iter.hasNext()) {
                pair = iter.next();
                if (gid == pair.first) {
                    iter.remove();
                    break;
                }
            }
            return;
        }

        // Add non-empty group, and order is fixed as: failed, running, finished.
        Iterator<Pair<Integer, Integer>> iter = groups.iterator();
        while (iter.hasNext()) {
            if (gid == iter.next().first) {
                // Group already exists.
                return;
            }
        }

        // The failed group always goes first, so it is inserted at the front.
        if (gid == failedGroup.first) {
            groups.add(0, failedGroup);
        } else if (gid == uploadingGroup.first) {
            // Uploading must land after failed and before completed: [completed] becomes
            // [uploading, completed], [failed] becomes [failed, uploading], and [failed,
            // completed] becomes [failed, uploading, completed].
            int count = groups.size();
            if (count == 0) {
                groups.add(uploadingGroup);
            } else if (count == 1) {
                // Reference comparison works because groups only ever receives the fixed Pair
                // instances.
                if (failedGroup == groups.get(0)) {
                    groups.add(uploadingGroup);
                } else {
                    groups.add(0, uploadingGroup);
                }
            } else {
                groups.add(1, uploadingGroup);
            }
        } else {
            // Any gid other than 106 and 109 is treated as the completed group and appended last.
            groups.add(completedGroup);
        }
    }

    public long getGroupId(int groupPosition) {
        Pair<Integer, Integer> group = getGroupInfo(groupPosition);
        // Out-of-range positions map to id 0.
        return group == null ? 0 : group.first;
    }

    public long getChildId(int groupPosition, int childPosition) {
        Cursor cursor = getChildCursor(groupPosition, childPosition);
        // Returns the row's _id, or -1 when there is no open cursor or the position is past its
        // end; the selection methods skip ids below 0.
        if (cursor != null && !cursor.isClosed() && cursor.moveToPosition(childPosition)) {
            return cursor.getInt(cursor.getColumnIndex("_id"));
        }
        return -1;
    }

    /**
     * Child ids are the rows' _id values rather than their positions.
     */
    public boolean hasStableIds() {
        return true;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = createGroupView();
        } else {
            view = convertView;
        }
        bindGroupView(view, groupPosition);
        return view;
    }

    protected View createGroupView() {
        return inflater.inflate(R.layout.list_groupbar, null);
    }

    protected void bindGroupView(View groupView, int groupPosition) {
        // The title resource is a format string that takes the group's child count as its
        // argument.
        String titleWithSize = context.getString(getGroupInfo(groupPosition).second, getChildrenCount(groupPosition));
        ((TextView) groupView.findViewById(R.id.left_text)).setText(titleWithSize);
        // Only the uploading (109) and failed (106) headers show the right button; the tag set
        // here is what onClick switches on.
        if (getGroupInfo(groupPosition).first
                == 109) {
            // 全部开始/全部暂停
            TextView rightButton = groupView.findViewById(R.id.right_btn);
            rightButton.setVisibility(View.VISIBLE);
            // When everything is paused the button offers to start all and carries tag 100;
            // otherwise it offers to pause all and carries tag 101.
            if (isAllPaused()) {
                rightButton.setText(R.string.all_start_pause_upload);
                rightButton.setTag(100);
            } else {
                rightButton.setText(R.string.all_pause_upload);
                rightButton.setTag(101);
            }
            // Header clicks go to this adapter; a recycled header gets its tag and listener set
            // again on every bind.
            rightButton.setOnClickListener(this);
        } else if (getGroupInfo(groupPosition).first
                == 106) {
            // 从错误列表中上传
            TextView rightButton = groupView.findViewById(R.id.right_btn);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(R.string.all_retry);
            rightButton.setTag(102);
            rightButton.setOnClickListener(this);
        } else {
            TextView rightButton = groupView.findViewById(R.id.right_btn);
            // Other groups hide the button so a recycled header does not keep one from an
            // uploading or failed group.
            rightButton.setVisibility(View.GONE);
        }
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        View view;
        final Cursor cursorChild = getChildCursor(groupPosition, childPosition);

        if (convertView == null) {
            // New rows get a ViewHolder as their tag; recycled rows already carry one, which
            // bindChildView reads back.
            view = createChildView(parent);
        } else {
            view = convertView;
        }
        bindChildView(view, groupPosition, cursorChild);
        return view;
    }

    protected View createChildView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_task, parent, false);
        view.setTag(createViewHolder(view));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private String getDisplayName(String filePath, String fileName) {
        String name = FileNameUtil.getFileName(filePath);
        // Applies only when transmitter_type is "1" and the name begins with a dot; replace then
        // removes every dot in the name.
        if ("1".equals(fileName)
                && name.startsWith(".")) {
            name = name.replace(".", "");
        }
        return name;
    }

    protected void bindChildView(View view, int groupPosition, Cursor cursorChild) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // Rows are recycled, so every optional part is hidden and the description color restored
        // before the type-specific bind shows what it needs.
        resetViewHolder(holder);

        int childPosition = cursorChild.getPosition();
        // Group and child positions are stored on the row view so click handlers can find the row
        // again.
        view.setTag(R.id.TAG_GROUPPOS, groupPosition);
        view.setTag(R.id.TAG_CHILDPOS, childPosition);

        // The type picks the bind method: 0 failed, 1 completed, 2 uploading, 3 reupload, 4
        // pending.
        int mTransmissionType = getChildType(groupPosition, childPosition);
        String filePath = cursorChild.getString(cursorChild.getColumnIndex("local_url"));
        String title;
        switch (mTransmissionType) {
            case 0:
                bindFailedItem(context, cursorChild, holder);
                break;
            case 1:
                bindCompletedItem(cursorChild, holder);
                break;
            case 2:
                bindUploadingItem(context, cursorChild, holder);
                break;
            case 3:
                bindReuploadItem(context, cursorChild, holder);
                break;
            case 4:
                bindPendingItem(context, cursorChild, holder);
                break;
        }
        // The transmitter_type column is optional; when it is absent the value stays null and
        // getDisplayName skips its dot rule.
        int columnIndexTransmissionType = cursorChild.getColumnIndex("transmitter_type");
        String transmitterType = null;
        if (columnIndexTransmissionType >= 0) {
            transmitterType = cursorChild.getString(columnIndexTransmissionType);
        }
        title = getDisplayName(filePath, transmitterType);
        holder.titleView.setText(title);
        int columnFileNameIndex = cursorChild.getColumnIndex("remote_url");
        if (columnFileNameIndex >= 0) {
            cursorChild.getString(columnFileNameIndex);
        }
        bindIcon(mTransmissionType, holder.titleView, holder.iconView, title, filePath, transmitterType);

        final int id = cursorChild.getInt(cursorChild.getColumnIndex("_id"));
        holder.btnBox.setTag(R.id.tag_first, id);
        // In select mode the action buttons give way to a checkbox tagged with the row _id and
        // checked when that id is in selectedIds.
        if (selectMode) {
            holder.finishButton.setVisibility(View.GONE);
            holder.btnBox.setVisibility(View.INVISIBLE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setTag(id);
            holder.retryButton.setVisibility(View.INVISIBLE);
            if (selectedIds.contains(id)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        }
    }

    public int getChildType(int groupPosition, int childPosition) {
        // Failed and completed groups map straight to types 0 and 1; any other group decides per
        // row from the state column.
        int groupId = (int) getGroupId(groupPosition);
        switch (groupId) {
            case 106:
                return 0;
            case 110:
                return 1;
            default: {
                Cursor child = getChildCursor(groupPosition, childPosition);
                if (child == null) {
                    return 3;
                }

                // A null cursor gives 3 and a closed one gives 2, so the result always stays
                // within the five types.
                if (child.isClosed()) {
                    return 2;
                }
                // State 100 maps to the pending type 4 and 105 to the reupload type 3; any other
                // state, such as 104, is bound as uploading.
                switch (child.getInt(child.getColumnIndex("state"))) {
                    case 100:
                        return 4;
                    case 105:
                        return 3;
                    default:
                        return 2;
                }
            }
        }
    }

    /**
     * Matches the five values getChildType returns (0 to 4), so recycled views are only reused
     * within one type.
     */
    public int getChildTypeCount() {
        return 5;
    }

    protected void bindPendingItem(Context context, Cursor cursorChild, ViewHolder holder) {
        // Only the cursor's first row explains why it waits, checking in order the
        // waiting-for-network flag, no network, then the wifi-only setting without wifi; later
        // rows just show waiting.
        if (cursorChild.isFirst()) {
            if (NetworkStateHelper.isWaitingForNetwork()) {
                holder.statusView.setText(R.string.waiting_for_net);
            } else if (!NetworkUtils.isNetworkAvailable(CloudApplication.getInstance())) {
                holder.statusView.setText(R.string.waiting_for_net);
            } else if (WifiDownloadConfig.getDownloadAtWifi()
                    && !NetworkUtils.isWifi(CloudApplication.getInstance())) {
                holder.statusView.setText(R.string.waiting_for_wifi);
            } else {
                holder.statusView.setText(R.string.waiting);
            }
        } else {
            holder.statusView.setText(R.string.waiting);
        }

        long durationSize = cursorChild.getLong(cursorChild.getColumnIndex("offset_size"));
        long totalLength = cursorChild.getLong(cursorChild.getColumnIndex("size"));
        int progress = 0;
        // Integer percentage of bytes done, e.g. 512 of 2048 gives 25; a zero size leaves progress
        // at 0 instead of dividing by zero.
        if (totalLength != 0) {
            progress = (int) ((100 * durationSize) / totalLength);
        }
        holder.statusView.setVisibility(View.VISIBLE);

        holder.descView.setVisibility(View.VISIBLE);
        holder.descView.setText(formatProgress(context, durationSize, totalLength));

        holder.progressBar.setVisibility(View.VISIBLE);
        holder.progressBar.setProgress(progress, false);
        holder.btnIcon.setImageResource(R.drawable.pause);
        holder.btnBox.setVisibility(View.VISIBLE);
        // The row id and state 100 on the button box tell onClick which task to act on and how.
        holder.btnBox.setTag(R.id.TAG_ID,
                cursorChild.getInt(cursorChild.getColumnIndex("_id")));
        holder.btnBox.setTag(R.id.TAG_STATE,
                100);
        holder.btnBox.setOnClickListener(this);
    }

    protected String formatProgress(Context context, long durationSize, long totalLength) {
        String durationSizeStr = FileSizeUtil.formatFileSize(durationSize);
        String totalLengthStr = FileSizeUtil.formatFileSize(totalLength);
        return context.getString(R.string.transferlist_item_desc, durationSizeStr, totalLengthStr);
    }

    private void resetViewHolder(ViewHolder holder) {
        holder.btnBox.setVisibility(View.INVISIBLE);
        holder.retryButton.setVisibility(View.GONE);
        holder.finishButton.setVisibility(View.GONE);
        holder.statusView.setVisibility(View.GONE);
        holder.descView.setVisibility(View.GONE);
        // Restores the normal color because a failed-row bind may have turned the text red.
        holder.descView.setTextColor(ContextCompat.getColorStateList(context, R.color.gray_white_reverse));
        holder.failIcon.setVisibility(View.GONE);
        holder.checkBox.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
    }

    private ViewHolder createViewHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.iconView = view.findViewById(R.id.icon);
        holder.titleView = view.findViewById(R.id.title);
        holder.descView = view.findViewById(R.id.desc);
        holder.failIcon = view.findViewById(R.id.fail_icon);
        holder.statusView = view.findViewById(R.id.task_status);
        holder.speedView = view.findViewById(R.id.speed_up_tv);
        // On compact screens the speed label is emptied once, when the holder is created.
        if (compactDensity) {
            holder.speedView.setText("");
        }
        holder.retryButton = view.findViewById(R.id.retry_btn);
        holder.finishButton = view.findViewById(R.id.finish_btn);
        holder.btnBox = view.findViewById(R.id.btn_box);
        holder.btnIcon = view.findViewById(R.id.btn_src);
        holder.checkBox = view.findViewById(R.id.checkbox);
        holder.reloadButton = view.findViewById(R.id.all_reload_btn);
        holder.progressBar = (RotateProgress) view.findViewById(R.id.progress_bar);
        // Reload clicks from the row also go to this adapter's onClick.
        holder.reloadButton.setOnClickListener(this);
        return holder;
    }

    private void bindIcon(int mTransmissionType, TextView titleView, ImageView iconView,
                          String title, String filePath, String transmitterType) {
        int iconRes = getIconRes(titleView, transmitterType, title);
        // Only the generic image icon triggers loadIcon so a thumbnail can be loaded; every other
        // file type shows its static icon resource.
        boolean isImage = R.drawable.icon_list_image == iconRes;
        if (isImage) {
            loadIcon(mTransmissionType, iconView, title, filePath, transmitterType,
                    titleView);
        } else {
            iconView.setImageResource(iconRes);
        }
    }

    boolean isSelectMode() {
        return selectMode;
    }

    void setSelectMode(boolean selectMode) {
        // The selection survives only when select mode is already on and stays on; leaving it or
        // entering it clears the ids.
        if ((!selectMode) || (this.selectMode != selectMode)) {
            selectedIds.clear();
        }
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    public void selectOnly(int id) {
        // Replaces the selection with one id without notifying the list or the count listener.
        selectedIds.clear();
        selectedIds.add(id);
    }

    void selectChild(int groupPosition, long childPosition) {
        int id = (int) getChildId(groupPosition, (int) childPosition);
        if (id >= 0) {
            // Expects a select count listener to have been set before rows are selected.
            selectedIds.add(id);
            notifyDataSetChanged();
            selectCountListener.onSelectCountChange(getSelectedCount());
        }
    }

    int getSelectedCount() {
        return selectedIds.size();
    }

    boolean isAllSelected() {
        // Compares the number of selected ids with the number of rows across all groups, so it is
        // also true when both are zero.
        return getSelectedCount() >= getSelectableCount();
    }

    void selectAll() {
        int id;
        // Rebuilds the selection from every row of every visible group, skipping rows whose id
        // cannot be read.
        selectedIds.clear();
        int i;
        int g = getGroupCount();
        for (i = 0; i < g; i++) {
            int c = getChildrenCount(i);
            for (int j = 0; j < c; j++) {
                id = (int) getChildId(i, j);
                if (id >= 0) {
                    selectedIds.add(id);
                }
            }
        }
        notifyDataSetChanged();
        selectCountListener.onSelectCountChange(getSelectedCount());
    }

    void clearSelection() {
        selectedIds.clear();
        notifyDataSetChanged();
        selectCountListener.onSelectCountChange(getSelectedCount());
    }

    /**
     * Returns the adapter's own list, so a caller's changes alter the selection.
     */
    ArrayList<Integer> getSelectedIds() {
        return selectedIds;
    }

    void resetSelectedIds() {
        selectedIds.clear();
    }

    /**
     * Sums the rows of all visible groups; getGroupInfo is non-null for every position in range,
     * so every group counts.
     */
    int getSelectableCount() {
        int selectableCount = 0;
        int groupCount = getGroupCount();
        for (int groupPosition = 0; groupPosition < groupCount; ++groupPosition) {
            // Group can't be selected.
            if (getGroupInfo(groupPosition) == null) {
                continue;
            }

            int childCount = getChildrenCount(groupPosition);
            selectableCount += childCount;
        }
        return selectableCount;
    }

    void toggleChild(int groupPosition, int childPosition) {
        int id = (int) getChildId(groupPosition, childPosition);
        if (id >= 0) {
            if (selectedIds.contains(id)) {
                // The Integer cast makes remove drop the matching value; an int argument would
                // remove by index instead.
                selectedIds.remove((Integer) id);
            } else {
                selectedIds.add(id);
            }
            selectCountListener.onSelectCountChange(getSelectedCount());
            notifyDataSetChanged();
        }
    }

    public void updateAccountType(boolean isBusiness) {
        EnterpriseInfo enterpriseInfo = AccountManager.getInstance().getEnterpriseInfo();
        // Counts as a business account when the caller says so or when the enterprise status is 2
        // or 1.
        isBusinessAccount = isBusiness || enterpriseInfo.computeStatus() ==
                2 ||
                enterpriseInfo.computeStatus() ==
                        1;
    }

    boolean hasRunningGroup() {
        // The uploading group is in the list only while its cursor has rows.
        return groups.contains(uploadingGroup);
    }

    boolean isAllPaused() {
        return allPaused;
    }
}
