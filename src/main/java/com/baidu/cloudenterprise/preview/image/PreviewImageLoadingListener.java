/*
 * Image-loading callbacks for one pager page: a spinning RotateImageView shows while the image
 * loads. On success the ZoomImageView is tagged with the position, the spinner is hidden and the
 * adapter is told the page finished. On failure the spinner stops and shows a failure drawable,
 * the title view is made visible, and the adapter is told too. Cancellation only hides the spinner
 * and does not tell the adapter.
 */
package com.baidu.cloudenterprise.preview.image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.widget.RotateImageView;
import com.baidu.cloudenterprise.widget.ZoomImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class PreviewImageLoadingListener implements ImageLoadingListener {
    final TextView tileView;
    final RotateImageView rotateImage;
    final ImagePagerAdapter adapter;
    final int position;
    final ZoomImageView imageView;
    PreviewImageLoadingListener(ImagePagerAdapter adapter, RotateImageView rotateImage,
            TextView tileView, int position, ZoomImageView imageView) {
        this.adapter = adapter;
        this.rotateImage = rotateImage;
        this.tileView = tileView;
        this.position = position;
        this.imageView = imageView;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        rotateImage.setVisibility(View.VISIBLE);
        rotateImage.startRotate();
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        rotateImage.stopRotate();
        rotateImage.setImageResource(R.drawable.image_preview_failture);
        tileView.setVisibility(View.VISIBLE);
        adapter.onImageLoadComplete(position);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // The Integer tag matches the lookups the activity makes with findViewWithTag and a page
        // index.
        imageView.setTag(position);
        rotateImage.setVisibility(View.GONE);
        adapter.onImageLoadComplete(position);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        rotateImage.setVisibility(View.GONE);
    }
}
