/*
 * Holds references to the child views of one notice list row. The fields start null and are
 * assigned by the code that inflates the row.
 */
package com.baidu.cloudenterprise.message;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.cloudenterprise.widget.pulldownlistview.CheckableItemLayout;

class NoticeViewHolder {
    ImageView iconView; // 图标
    TextView titleView; // 标题
    TextView timeView; // 时间
    TextView summaryView; // 总结
    public CheckableItemLayout checkableLayout; // 可选中布局
    RelativeLayout contentLayout; // 小布局
    TextView badgeView; // 角标的样式

    NoticeViewHolder() {
    }
}
