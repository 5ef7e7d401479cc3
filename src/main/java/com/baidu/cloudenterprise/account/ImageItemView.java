/*
 * An ItemView that shows one drawable resource. Each getItemView call builds a new ImageView that
 * fills its parent and center-crops the image.
 */
package com.baidu.cloudenterprise.account;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImageItemView implements ItemView {
    private int imageResId;
    private Context context;

    public ImageItemView(int imgId, Context context) {
        this.imageResId = imgId;
        this.context = context;
    }

    @Override
    public View getItemView() {
        ImageView iv = new ImageView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        iv.setLayoutParams(params);
        // CENTER_CROP fills the whole area and crops the image rather than leaving empty bands.
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setImageResource(imageResId);
        return iv;
    }

    /**
     * No view is kept between calls, so there is nothing to release.
     */
    @Override
    public void clear() {
    }
}
