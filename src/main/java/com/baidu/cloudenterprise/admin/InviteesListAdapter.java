/*
 * Binds invitee rows from a cursor to list items. newView inflates the item, stores its views in a
 * holder of type l set as the view's tag, and attaches the stored click listener to the status
 * button. bindView reuses that holder to fill the name, reason and status from the row's columns.
 */
package com.baidu.cloudenterprise.admin;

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

public class InviteesListAdapter extends CursorAdapter {

    private static final String TAG = InviteesListAdapter.class.getSimpleName();

    /**
     * Read in newView, so it must be set before rows are created; later changes do not reach
     * buttons that were already inflated.
     */
    private View.OnClickListener mClickListener;

    public InviteesListAdapter(Context context) {
        // Starts with no cursor and flags 0, so there is no auto-requery; the loader supplies
        // cursors through swapCursor.
        super(context, null, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_invite_list, parent, false);
        l holder = new l(this);

        holder.a = (TextView) view.findViewById(R.id.name);
        holder.b = (TextView) view.findViewById(R.id.reason);

        holder.d = (Button) view.findViewById(R.id.status_btn);
        holder.d.setOnClickListener(mClickListener);

        holder.c = (TextView) view.findViewById(R.id.status_text);

        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        l holder = (l) view.getTag();

        holder.a.setText(cursor.getString(cursor.getColumnIndex("enterprise_uname")));

        final int status = cursor.getInt(cursor.getColumnIndex("status"));
        String memberId = cursor.getString(cursor.getColumnIndex("member_id"));
        String reason = cursor.getString(cursor.getColumnIndex("reason"));
        // Null, empty and whitespace-only reasons all show the invitees_nothing text.
        if (TextUtils.isEmpty(reason) || reason.trim().isEmpty()) {
            reason = context.getString(R.string.invitees_nothing);
        }
        holder.b.setText(context.getString(R.string.invitees_reason_text, reason));

        // The activity's click listener reads this member_id tag to know which invitee to pass.
        holder.d.setTag(memberId);
        // Status 0 shows only the status button, statuses 1 to 4 show a fixed status text, and any
        // other value hides both.
        if (status == 0) { // 待审批
            holder.d.setVisibility(View.VISIBLE);
            holder.d.setText(R.string.status_invitees_wait);
            holder.c.setVisibility(View.GONE);
        } else if (status == 1) {
            holder.d.setVisibility(View.GONE);
            holder.c.setVisibility(View.VISIBLE);
            holder.c.setText(R.string.status_invitees_refuse);
        } else if (status == 2) {
            holder.d.setVisibility(View.GONE);
            holder.c.setVisibility(View.VISIBLE);
            holder.c.setText(R.string.status_invitees_passed);
        } else if (status == 3) {
            holder.d.setVisibility(View.GONE);
            holder.c.setVisibility(View.VISIBLE);
            holder.c.setText(R.string.status_invitees_blacklist);
        } else if (status == 4) {
            holder.d.setVisibility(View.GONE);
            holder.c.setVisibility(View.VISIBLE);
            holder.c.setText(R.string.status_invitees_deleted);
        } else {
            holder.d.setVisibility(View.GONE);
            holder.c.setVisibility(View.GONE);
        }
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        mClickListener = clickListener;
    }

}
