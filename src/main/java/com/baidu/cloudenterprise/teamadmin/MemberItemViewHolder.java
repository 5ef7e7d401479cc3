/*
 * Plain holder for the avatar, name, role, checkbox, arrow and status views of one team member
 * row.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 团队成员列表项对应的ViewHolder
 */
public class MemberItemViewHolder {

    /**
     * 头像
     */
    public ImageView avatarView;
    /**
     * 名字
     */
    public TextView nameView;

    /**
     * 角色
     */
    public TextView infoView;
    /**
     * 选中状态
     */
    public CheckBox checkBox;

    /**
     * 小箭头
     */
    public ImageView arrowView;
    /**
     * 右侧文字
     */
    public TextView statusView;

    /**
     * The row's root view.
     */
    public View itemView;
}
