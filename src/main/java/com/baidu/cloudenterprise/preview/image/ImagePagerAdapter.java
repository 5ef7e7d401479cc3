package com.baidu.cloudenterprise.preview.image;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.imageloader.ImageLoaderHelper;
import com.baidu.cloudenterprise.widget.RotateImageView;
import com.baidu.cloudenterprise.widget.ZoomImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * One page per preview bean: the image is loaded from the bean's display URL (its local copy or
 * the remote picture), with a spinner while loading and a message when it fails. A tap on the
 * image goes to the activity.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private final ImagePreviewActivity mActivity;
    private final LayoutInflater mInflater;
    private List<ImagePreviewBean> mItemList;
    private final DisplayImageOptions mOptions;

    /**
     * @param cache whether loaded pictures are also kept on disk
     */
    public ImagePagerAdapter(ImagePreviewActivity ctx, List<ImagePreviewBean> items, boolean cache) {
        mActivity = ctx;
        mInflater = LayoutInflater.from(ctx);
        mItemList = items;
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(cache)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
    }

    public List getItemList() {
        return mItemList;
    }

    public void setItemList(List items) {
        mItemList = items;
    }

    @Override
    public int getCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Pages are rebuilt on every data change, since beans may have been put in front.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = mInflater.inflate(R.layout.image_pager_item, container, false);
        ZoomImageView imageView = (ZoomImageView) page.findViewById(R.id.image);
        RotateImageView rotateImage = (RotateImageView) page.findViewById(R.id.image_loading);
        TextView errorText = (TextView) page.findViewById(R.id.image_error_text);
        imageView.setOnClickListener(mActivity);

        ImagePreviewBean bean = mItemList.get(position);
        ImageLoaderHelper.getInstance().displayImageWithOptions(bean.fetchDisplayUrl(), null, imageView, mOptions,
                new PreviewImageLoadingListener(this, rotateImage, errorText, position, imageView));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * A page finished loading, well or not.
     */
    public void onImageLoadComplete(int position) {
        mActivity.onImageLoadComplete(position);
    }

    /**
     * Told when the picture of a page has loaded or failed.
     */
    public interface OnImageLoadListener {
        void onImageLoadComplete(int position);
    }
}
