/*
 * Plain holder for the views of one deadline list row, with public fields and no logic.
 */
package com.baidu.cloudenterprise.account;

import android.widget.ImageView;
import android.widget.TextView;

public class DeadlineItemViewHolder {

    public ImageView icon; // 服务图标

    public TextView title; // 服务名称

    public ImageView badge;

    public TextView subtitle;

    public TextView content;
}
