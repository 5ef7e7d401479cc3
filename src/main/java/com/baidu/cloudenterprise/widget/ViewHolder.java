package com.baidu.cloudenterprise.widget;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row views of a TypeAdapter list item.
 */
class ViewHolder {
    final TypeAdapter adapter;
    TextView name;
    ImageView image;

    ViewHolder(TypeAdapter adapter) {
        this.adapter = adapter;
    }
}
