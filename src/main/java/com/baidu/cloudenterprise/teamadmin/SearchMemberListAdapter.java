/*
 * Adapter that binds search-result rows to list items, highlighting the current search key inside
 * each member's name and email. The activity calls setHighlightText before each search. newView
 * caches the row's three text views in a holder, and bindView reads the "email" and "uname"
 * columns and picks which name view is visible.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.kernel.util.StringUtil;

public class SearchMemberListAdapter extends CursorAdapter {

    private static final String TAG = "MemberListAdapter";

    private String mHighlightText;

    public SearchMemberListAdapter(Context context) {
        // Starts with no cursor, and flags 0 means no automatic requery; data arrives later
        // through swapCursor.
        super(context, null, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_search_member_list, parent, false);
        // The holder is stored as the view tag so that bindView, on recycled rows, reuses the
        // looked-up text views.
        MemberViewHolder holder = new MemberViewHolder(this);

        holder.nameView = (TextView) view.findViewById(R.id.name);
        holder.subtitleView = (TextView) view.findViewById(R.id.single_name);
        holder.statusView = (TextView) view.findViewById(R.id.email);

        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        MemberViewHolder holder = (MemberViewHolder) view.getTag();
        String emailName = cursor.getString(cursor.getColumnIndex("email"));
        // The email view is filled even when the email is empty.
        highlightTextView(holder.statusView, emailName, mHighlightText);
        TextView visibleTextView = null;
        // A row with no email shows the name in the single_name view and hides the name view; a
        // row with an email does the reverse, so exactly one of the two is visible.
        if (TextUtils.isEmpty(emailName)) {
            visibleTextView = holder.subtitleView;
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.GONE);
        } else {
            visibleTextView = holder.nameView;
            holder.nameView.setVisibility(View.VISIBLE);
            holder.subtitleView.setVisibility(View.GONE);
        }

        String name = cursor.getString(cursor.getColumnIndex("uname"));
        highlightTextView(visibleTextView, name, mHighlightText);

    }

    public void setHighlightText(String text) {
        mHighlightText = text;
    }

    private void highlightTextView(TextView tv, String origin, String... args) {
        // The search key is the only keyword passed, drawn in the text_highlight_blue colour; a
        // null key is forwarded as-is.
        CharSequence highlightText = StringUtil.highlightKeywords(origin,
                ContextCompat.getColor(mContext, R.color.text_highlight_blue), true, args);
        tv.setText(highlightText);
    }
}
