/*
 * Holds the three text views of one member list row, plus a reference to its adapter.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.widget.TextView;

public class MemberListViewHolder {
    final MemberListAdapter adapter;

    public TextView nameView;

    public TextView roleView;

    public TextView statusView;

    public MemberListViewHolder(MemberListAdapter adapter) {
        this.adapter = adapter;
    }
}
