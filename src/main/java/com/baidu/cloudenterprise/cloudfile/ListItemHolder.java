/*
 * View holder kept as a row's tag, with the row's icon, name, detail and more-button views.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.widget.ImageView;
import android.widget.TextView;

final class ListItemHolder {
    ImageView icon;
    TextView nameView;
    TextView detailView;
    ImageView moreButton;
}
