/*
 * Holds the status, name and subtitle views of one search result row, plus its adapter.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.widget.TextView;

/**
 * 搜索成员列表项对应的ViewHolder
 */
public class MemberViewHolder {
    final SearchMemberListAdapter adapter;

    public TextView statusView, nameView, subtitleView;

    public MemberViewHolder(SearchMemberListAdapter adapter) {
        this.adapter = adapter;
    }
}
