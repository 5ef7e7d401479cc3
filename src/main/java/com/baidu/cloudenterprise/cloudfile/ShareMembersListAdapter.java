/*
 * Feeds an expandable list of share members with up to two groups, a team group and a single-user
 * group, each backed by its own cursor. setChildrenCursor is the only way data comes in: it swaps
 * the group's cursor, adds or removes the group header depending on whether the cursor has rows,
 * and notifies the list. Child lookups reposition the shared cursor, so rows are bound straight
 * from the cursor that getChild returns. Clicks on a row's more button go to one listener, which
 * finds the row from tags set during binding.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.content.Context;
import android.database.Cursor;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.teamadmin.storage.db.ShareMembers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 成员列表的ListAdapter.
 */
public class ShareMembersListAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "MembersListAdapter";

    private Context mContext;
    /**
     * Visible groups in display order; a group is listed only while its cursor has rows, and the
     * team group is always first.
     */
    private final List<Pair<Integer, Integer>> mGroups;  // Pair< group id, string res id >
    /**
     * The adapter closes a cursor when setChildrenCursor replaces it.
     */
    private final SparseArray<Cursor> mChildrenCursors;  // group ID --> cursor
    /**
     * The team group uses id 1 and the single-user group id 0; both pairs are created once and
     * reused.
     */
    private final Pair<Integer, Integer> mTeamGroupItem;  // 团队信息
    private final Pair<Integer, Integer> mSingleUserGroupItem;  // 个人信息
    private LayoutInflater mInflater;
    private View.OnClickListener mListener;


    /**
     * 构造函数
     *
     * @param context   上下文对象
     * @param labelIds  Group 标题的字符串资源ID, 依次为团队和个人
     */
    public ShareMembersListAdapter(Context context, int[] labelIds) {
        // labelIds needs at least two entries: index 0 labels the team group and index 1 the
        // single-user group.
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mGroups = new ArrayList<Pair<Integer, Integer>>();
        mChildrenCursors = new SparseArray<Cursor>();
        mTeamGroupItem = new Pair<Integer, Integer>(1, labelIds[0]);
        mSingleUserGroupItem = new Pair<Integer, Integer>(0, labelIds[1]);
    }


    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        Cursor cursor = mChildrenCursors.get((int) getGroupId(groupPosition));
        return null == cursor ? 0 : cursor.getCount();
    }


    @Override
    public Pair<Integer, Integer> getGroup(int groupPosition) {
        // Returns null for a position at or past the end instead of throwing.
        return mGroups.isEmpty() || groupPosition >= mGroups.size() ? null : mGroups.get(groupPosition);
    }

    @Override
    public Cursor getChild(int groupPosition, int childPosition) {
        // Moves the group's cursor to the child row and returns the cursor itself, so callers read
        // that row. An out-of-range child leaves the cursor where it was, and a missing or closed
        // cursor is returned as is.
        Cursor cursor = mChildrenCursors.get((int) getGroupId(groupPosition));
        if (null != cursor && !cursor.isClosed()) {
            if (childPosition < cursor.getCount()) {
                cursor.moveToPosition(childPosition);
            }
        }
        return cursor;
    }

    @Override
    public long getGroupId(int groupPosition) {
        Pair<Integer, Integer> group = getGroup(groupPosition);
        // A missing group falls back to id 0.
        return null == group ? 0 : group.first;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        Cursor cursor = getChild(groupPosition, childPosition);
        // Reads the _id column of the child row, or -1 when the cursor is missing or closed, or
        // the position is out of range.
        return (null != cursor && !cursor.isClosed() && childPosition < cursor.getCount()
                && cursor.moveToPosition(childPosition)) ?
                cursor.getInt(cursor.getColumnIndex("_id")) : -1;
    }

    /**
     * 将查询后的cursor与id构造为成员列表的新内容
     *
     * @param grpId   Group 的ID
     * @param cursor 已查询出的cursor
     */
    void setChildrenCursor(int grpId, Cursor cursor) {
        // Closes the previous cursor for this id first, even when the new one is null.
        Cursor oldCursor = mChildrenCursors.get(grpId);
        if (oldCursor != null) {
            oldCursor.close();
        }

        // init group information
        initGroup(mGroups, grpId, cursor);

        // A null cursor invalidates the list; a non-null one, even an empty one, is stored and
        // reported as changed.
        if (cursor == null) {
            notifyDataSetInvalidated();
        } else {
            mChildrenCursors.put(grpId, cursor);
            notifyDataSetChanged();
        }
    }

    /**
     * 初始化或者更新Group内容
     *
     * @param groups 存放Group的列表
     * @param pageId Group的ID
     * @param cursor 含有Group内容的cursor
     */
    private void initGroup(List<Pair<Integer, Integer>> groups, int pageId, Cursor cursor) {
        // 如cursor为空, 不显示该group
        if (cursor == null || cursor.getCount() == 0) {
            // No rows: remove this id's header, if it is present, and stop.
            Iterator<Pair<Integer, Integer>> it = groups.iterator();
            while (it.hasNext()) {
                if (pageId == it.next().first) {
                    it.remove();
                    break;
                }
            }
            return;
        }

        // 检测该ID对应的group是否已经存在
        Iterator<Pair<Integer, Integer>> it = groups.iterator();
        // An existing header stays in place; only the cursor changes.
        while (it.hasNext()) {
            if (pageId == it.next().first) {
                // refresh
                return;
            }
        }

        // insert new item, 团队放在最前面
        if (pageId == mTeamGroupItem.first) {
            groups.add(0, mTeamGroupItem);
        } else {
            groups.add(mSingleUserGroupItem);
        }
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = newGroupView();
        }
        bindGroupView(convertView, groupPosition);
        return convertView;
    }

    private View newGroupView() {
        return mInflater.inflate(R.layout.member_list_team_item, null);
    }

    protected void bindGroupView(View view, int groupPosition) {
        Pair<Integer, Integer> groupInfo = getGroup(groupPosition);
        int resId = (Integer) groupInfo.second;
        // The label resource is a format string filled with the child count, e.g. a group with 3
        // rows passes 3.
        String text = mContext.getString(resId, getChildrenCount(groupPosition));

        TextView tv = (TextView) view.findViewById(R.id.team_members_text);
        tv.setText(text);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        Cursor cursor = getChild(groupPosition, childPosition);

        if (convertView == null) {
            // New rows get a holder in their tag, and bindChildView expects to find it there.
            convertView = newChildView(parent);
        }
        bindChildView(convertView, groupPosition, cursor);
        return convertView;
    }

    private View newChildView(ViewGroup parent) {
        final View view = mInflater.inflate(R.layout.member_list_person_item, parent, false);
        ListItemHolder holder = createViewHolder(view);
        view.setTag(holder);
        return view;
    }

    protected void bindChildView(View view, int groupPosition, Cursor cursor) {
        ListItemHolder holder = (ListItemHolder) view.getTag();
        if (null != cursor) {
            int position = cursor.getPosition();
            // Group and child positions go on both the row and its more button, so the shared
            // click listener can find the row.
            view.setTag(R.id.TAG_GROUPPOS, groupPosition);
            view.setTag(R.id.TAG_CHILDPOS, position);
            holder.moreButton.setTag(R.id.TAG_GROUPPOS, groupPosition);
            holder.moreButton.setTag(R.id.TAG_CHILDPOS, position);
            int operation = cursor.getInt(cursor.getColumnIndex("type"));
            // Add-operation rows show the team icon and the member count from group_member_count;
            // other rows hide both views.
            if (ShareMembers.isAddOperation(operation)) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.detailView.setVisibility(View.VISIBLE);
                String totalNum = String.format(mContext.getResources().getString(R.string.current_team_person_num),
                        cursor.getInt(cursor.getColumnIndex("group_member_count")));
                holder.detailView.setText(totalNum);
            } else {
                holder.icon.setVisibility(View.GONE);
                holder.detailView.setVisibility(View.GONE);
            }
            holder.nameView.setText(cursor.getString(cursor.getColumnIndex("name")));
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Creates a view holder which contains the list item's child views.
     *
     * @param view The base view holds all children.
     * @return The view holder with the child views.
     */
    private ListItemHolder createViewHolder(View view) {
        ListItemHolder holder = new ListItemHolder();
        holder.icon = (ImageView) view.findViewById(R.id.team_icon);
        holder.nameView = (TextView) view.findViewById(R.id.member_name);
        holder.detailView = (TextView) view.findViewById(R.id.team_member_numbers);
        holder.moreButton = (ImageView) view.findViewById(R.id.more_operation);
        // The listener is attached only when a row is created, so setOnClickListener must be
        // called before rows are built; rows that already exist keep the listener they got.
        holder.moreButton.setOnClickListener(mListener);
        return holder;
    }

    /**
     * 为"更多"按钮设置点击Listener, 可从按钮的tag中获得 groupPosition, childPosition
     *       view.getTag(R.id.TAG_GROUPPOS)
     *       view.getTag(R.id.TAG_CHILDPOS)
     *
     * @param listener 按钮 点击listener
     */
    public void setOnClickListener(View.OnClickListener listener) {
        mListener = listener;
    }

}
