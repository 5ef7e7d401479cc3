/*
 * Groups the title, message, hint, icon and two button views of a dialog layout, so they can be
 * looked up once and reused.
 */
package com.baidu.cloudenterprise.widget;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 通用Dialog视图持有者
 */
class DialogViewHolder {
    TextView titleText = null, messageText = null, hintText;
    Button positiveButton = null;
    Button negativeButton = null;
    ImageView iconImage;
}
