package com.baidu.cloudenterprise.teamadmin;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;

/**
 * Binds invitee rows: name, reason, and either an approve button or a status text chosen by
 * status.
 */
public class InviteesListAdapter extends CursorAdapter {

    private View.OnClickListener mClickListener;

    public InviteesListAdapter(Context context) {
        super(context, null, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_invite_list, parent, false);
        // The holder is stored in the view's tag so bindView can reuse the looked-up children.
        InviteesViewHolder holder = new InviteesViewHolder(this);

        holder.nameView = (TextView) view.findViewById(R.id.name);
        holder.subtitleView = (TextView) view.findViewById(R.id.reason);

        holder.actionButton = (Button) view.findViewById(R.id.status_btn);
        // The listener is read when a row is created, so setOnClickListener must be called before
        // the list first inflates rows.
        holder.actionButton.setOnClickListener(mClickListener);

        holder.statusView = (TextView) view.findViewById(R.id.status_text);

        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        InviteesViewHolder holder = (InviteesViewHolder) view.getTag();

        holder.nameView.setText(cursor.getString(cursor.getColumnIndex("enterprise_uname")));

        final int status = cursor.getInt(cursor.getColumnIndex("status"));
        String memberId = cursor.getString(cursor.getColumnIndex("member_id"));
        String reason = cursor.getString(cursor.getColumnIndex("reason"));
        // A null, empty or whitespace-only reason shows the placeholder text.
        if (TextUtils.isEmpty(reason) || reason.trim().isEmpty()) {
            reason = context.getString(R.string.invitees_nothing);
        }
        holder.subtitleView.setText(context.getString(R.string.invitees_reason_text, reason));

        // The member id rides on the button's tag; the activity's click listener reads it back.
        holder.actionButton.setTag(memberId);
        // Only pending invitees (status 0) get the button; statuses 1 to 4 show text, and any
        // other value hides both.
        if (status == 0) { // 待审批
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setText(R.string.status_invitees_wait);
            holder.statusView.setVisibility(View.GONE);
        } else if (status == 1) {
            holder.actionButton.setVisibility(View.GONE);
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(R.string.status_invitees_refuse);
        } else if (status == 2) {
            holder.actionButton.setVisibility(View.GONE);
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(R.string.status_invitees_passed);
        } else if (status == 3) {
            holder.actionButton.setVisibility(View.GONE);
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(R.string.status_invitees_blacklist);
        } else if (status == 4) {
            holder.actionButton.setVisibility(View.GONE);
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(R.string.status_invitees_deleted);
        } else {
            holder.actionButton.setVisibility(View.GONE);
            holder.statusView.setVisibility(View.GONE);
        }
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        mClickListener = clickListener;
    }

}
