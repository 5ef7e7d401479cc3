/*
 * Binds team-member rows from a cursor into list items, each with a name, a checkbox and either a
 * team summary or a member status. Rows with type 1 show the avatar, count and arrow views and
 * become clickable through the shared action listener. All other rows show an optional status
 * label and take no clicks. The selected and added columns set each checkbox, unless
 * setAllDisableSelected has switched every box to disabled. In normal mode the current user's own
 * member row is kept invisible.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.widget.pulldownlistview.PullWidgetListView;

/**
 * 团队成员列表数据adapter
 */
public class TeamMemberListAdapter extends CursorAdapter {
    private static final String TAG = TeamMemberListAdapter.class.getSimpleName();

    protected final LayoutInflater mInflater;
    protected final PullWidgetListView mListView;
    /**
     * Attached only to rows of type 1.
     */
    protected View.OnClickListener mActionListener;
    private boolean isAllDisableSelected = false;

    public TeamMemberListAdapter(Context context, PullWidgetListView listView) {
        // Starts with no cursor and no auto-requery, so the list is empty until a cursor is
        // supplied.
        super(context, null, false);
        mListView = listView;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setActionListener(View.OnClickListener l) {
        mActionListener = l;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        MemberItemViewHolder holder = (MemberItemViewHolder) view.getTag();
        holder.nameView.setText(cursor.getString(cursor.getColumnIndex("name")));
        // In this mode only the enabled state is set; the selected and added columns are not read.
        if (isAllDisableSelected) {
            holder.checkBox.setEnabled(false);
        } else {
            int selectedStatus = cursor.getInt(cursor.getColumnIndex("selected"));
            // added is read with getInt and widened to long; both flags are compared with 1.
            long addedStatus = cursor.getInt(cursor.getColumnIndex("added"));
            // Selected takes priority over added: a row that is both stays enabled and checked. An
            // added row that is not selected is disabled and shown checked.
            if (selectedStatus == 1) {
                holder.checkBox.setEnabled(true);
                holder.checkBox.setChecked(true);
            } else if (1 == addedStatus) {
                holder.checkBox.setEnabled(false);
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setEnabled(true);
                holder.checkBox.setChecked(false);
            }
        }
        // The box never toggles itself on tap; its state comes from the cursor on each bind.
        holder.checkBox.setClickable(false);

        int type = cursor.getInt(cursor.getColumnIndex("type"));
        if (1 == type) {
            holder.avatarView.setVisibility(View.VISIBLE);
            holder.infoView.setVisibility(View.VISIBLE);
            holder.arrowView.setVisibility(View.VISIBLE);
            holder.statusView.setVisibility(View.GONE);
            // This count fills the current_team_person_num format.
            int memberCount = cursor.getInt(cursor.getColumnIndex("group_member_count_iter"));
            holder.infoView.setText(mContext.getResources().getString(R.string.current_team_person_num,
                    memberCount));
            if (mActionListener != null) {
                // The tag holds the cursor position so one shared listener can tell which row was
                // tapped.
                holder.itemView.setTag(cursor.getPosition());
                holder.itemView.setOnClickListener(mActionListener);
            }
            holder.itemView.setVisibility(View.VISIBLE);

        } else {
            holder.avatarView.setVisibility(View.GONE);
            holder.infoView.setVisibility(View.GONE);
            holder.arrowView.setVisibility(View.GONE);

            int status = cursor.getInt(cursor.getColumnIndex("status"));
            // getStatusText returns a string resource id or -1, and any value that is not positive
            // hides the label.
            int statusString = getStatusText(status);
            if (statusString <= 0) {
                holder.statusView.setVisibility(View.GONE);
            } else {
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setText(statusString);
            }

            // Member rows take no clicks of their own.
            holder.itemView.setClickable(false);
            // A row whose gid_uk equals getUk() is hidden with INVISIBLE, so it still
            // takes its height. It is shown when everything is disabled.
            if (cursor.getLong(cursor.getColumnIndex("gid_uk")) == AccountManager.getInstance().getUk() && !isAllDisableSelected) {
                holder.itemView.setVisibility(View.INVISIBLE);
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.item_team_member_list, parent, false);
        MemberItemViewHolder holder = new MemberItemViewHolder();
        holder.nameView = (TextView) view.findViewById(R.id.name);
        holder.avatarView = (ImageView) view.findViewById(R.id.guide_arrow);
        holder.infoView = (TextView) view.findViewById(R.id.count);
        holder.statusView = (TextView) view.findViewById(R.id.status);
        holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        holder.arrowView = (ImageView) view.findViewById(R.id.team_icon);
        holder.itemView = (LinearLayout) view.findViewById(R.id.checkbox_layout);
        // The holder is stored as the tag so bindView reuses the looked-up views instead of
        // searching again.
        view.setTag(holder);
        return view;
    }

    @Override
    public Cursor getItem(int posistion) {
        // CursorAdapter moves the shared cursor to that position and returns it, so the result
        // stays valid only until the cursor is moved again.
        return (Cursor) super.getItem(posistion);
    }

    /**
     * Maps status codes 1 to 5 to their string resources; any other code gives -1.
     */
    private int getStatusText(int status) {
        int statusText;
        switch (status) {
            case 1:
                statusText = R.string.status_forbid;
                break;
            case 2:
                statusText = R.string.status_before_activate;
                break;
            case 3:
                statusText = R.string.status_in_activate;
                break;
            case 4:
                statusText = R.string.status_after_activate;
                break;
            case 5:
                statusText = R.string.status_in_other_company;
                break;
            default:
                statusText = -1;
        }
        return statusText;
    }

    public void setAllDisableSelected(boolean allDisableSelected) {
        isAllDisableSelected = allDisableSelected;
        // Rebinds every visible row so the new mode takes effect at once.
        this.notifyDataSetChanged();
    }
}
