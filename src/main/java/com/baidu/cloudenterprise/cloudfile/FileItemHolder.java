/*
 * Plain holder for the views of one file row: name, size, time, count and description texts, icon,
 * thumbnail, checkable layout and more button. It has no behaviour of its own.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.cloudenterprise.widget.EllipsizeTextView;
import com.baidu.cloudenterprise.widget.pulldownlistview.CheckableItemLayout;

public class FileItemHolder {
    public View root;
    public EllipsizeTextView nameText;
    public TextView sizeText;
    public TextView timeText;
    public TextView numberText;
    public TextView descText;
    public ImageView icon;
    public ImageView thumbnail;
    public CheckableItemLayout checkableLayout;
    public ImageButton moreButton;
}
