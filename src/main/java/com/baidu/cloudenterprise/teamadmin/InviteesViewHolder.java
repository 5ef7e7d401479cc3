/*
 * Holds the status, name, subtitle and action views of one invitee row, together with the adapter
 * it belongs to.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.widget.Button;
import android.widget.TextView;

/**
 * 申请加入成员列表项对应的ViewHolder
 */
public class InviteesViewHolder {
    final InviteesListAdapter adapter;

    public TextView statusView, nameView, subtitleView;
    public Button actionButton;

    public InviteesViewHolder(InviteesListAdapter adapter) {
        this.adapter = adapter;
    }
}
