/*
 * Shows member rows from a cursor. newView inflates item_member_list and caches the name, role and
 * status views in a holder stored as the view's tag. bindView reads that holder back and fills it
 * from the uname, role and status columns, showing a role badge or status text, or hiding the view
 * when no case matches.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;

/**
 * 描述: 成员列表适配器
 */
public class MemberListAdapter extends CursorAdapter {

    public MemberListAdapter(Context context){
        // Built with no cursor and flag 0, so nothing is listed until a cursor is supplied later.
        super(context, null, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_member_list, parent, false);

        MemberListViewHolder holder = new MemberListViewHolder(this);
        holder.nameView = (TextView)view.findViewById(R.id.name);
        holder.roleView = (TextView)view.findViewById(R.id.role);
        holder.statusView = (TextView)view.findViewById(R.id.status);
        // bindView casts this tag back to the holder, so every row view must carry it.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        MemberListViewHolder holder = (MemberListViewHolder) view.getTag();
        holder.nameView.setText(cursor.getString(cursor.getColumnIndex("uname")));

        int role = cursor.getInt(cursor.getColumnIndex("role"));
        // Each branch sets visibility itself because row views are reused, and a view last bound
        // to an admin would otherwise keep its badge. For example, role 2 shows the sub-admin text
        // in blue, and role 0 hides the badge.
        if(role == 1){
            holder.roleView.setVisibility(View.VISIBLE);
            holder.roleView.setText(R.string.role_admin);
            holder.roleView.setBackgroundResource(R.drawable.admin_role_bg);
            holder.roleView.setTextColor(ContextCompat.getColor(context, R.color.light_red));
        } else if(role == 2){
            holder.roleView.setVisibility(View.VISIBLE);
            holder.roleView.setText(R.string.role_sub_admin);
            holder.roleView.setBackgroundResource(R.drawable.sub_admin_role_bg);
            holder.roleView.setTextColor(ContextCompat.getColor(context, R.color.light_blue));
        } else {
            holder.roleView.setVisibility(View.GONE);
        }

        int status = cursor.getInt(cursor.getColumnIndex("status"));
        int statusText = getStatusText(status);
        // Resource ids are positive, so the -1 from unknown codes hides the view. Status 6 hides
        // it; status 2 shows the before-activate text.
        if(statusText <= 0){
            holder.statusView.setVisibility(View.GONE);
        } else {
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(statusText);
        }

    }

    /**
     * 获取状态对应的文字资源
     *
     * @param status 成员状态
     * @return 文字资源id，无需显示时返回-1
     */
    private int getStatusText(int status){
        // Codes 1 to 5 each map to one string; any other code gets -1.
        int statusText;
        switch (status){
            case 1:
                // 账号禁用
                statusText = R.string.status_forbid;
                break;
            case 2:
                // 待激活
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
                // -1表示无需显示
                statusText = -1;
                break;
        }
        return statusText;
    }
}
