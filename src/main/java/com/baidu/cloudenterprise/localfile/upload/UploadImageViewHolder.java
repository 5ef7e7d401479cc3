/*
 * Caches an image row's icon, selection and thumbnail views for its UploadFileImageAdapter; the
 * package-visible constructor ignores its byte argument.
 */
package com.baidu.cloudenterprise.localfile.upload;

import android.view.View;
import android.widget.ImageView;

/**
 * 图片适配器数据
 * 
 */
class UploadImageViewHolder {
    ImageView fileIcon;
    View selectionView;
    ImageView thumbnail;

    final UploadFileImageAdapter adapter;

    private UploadImageViewHolder(UploadFileImageAdapter adapter) {
        this.adapter = adapter;
    }

    UploadImageViewHolder(UploadFileImageAdapter adapter, byte unused) {
        this(adapter);
    }
}
