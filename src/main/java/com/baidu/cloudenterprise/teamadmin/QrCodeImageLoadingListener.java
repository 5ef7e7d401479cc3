/*
 * Drives the QR code area through the image loader's lifecycle. Start shows only the progress bar,
 * failure shows the failure view, and completion shows the image view. For an expired link the
 * loaded image is also dimmed. Cancellation changes nothing, so whichever state was last set stays
 * visible.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class QrCodeImageLoadingListener implements ImageLoadingListener {
    final ShowInviteLinkFragment fragment;

    QrCodeImageLoadingListener(ShowInviteLinkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // 显示进度条
        fragment.mProgressBar.setVisibility(View.VISIBLE);
        // 加载网络图片失败view、加载网络图片成功view不可见
        fragment.mLoadQrCodeFailedView.setVisibility(View.GONE);
        // INVISIBLE keeps the image view's space reserved, so the area keeps its size while
        // loading or after a failure.
        fragment.mLoadQrCodeSuccessView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // 显示加载网络图片失败view、隐藏网络图片View，隐藏进度条
        fragment.mLoadQrCodeFailedView.setVisibility(View.VISIBLE);
        fragment.mLoadQrCodeSuccessView.setVisibility(View.INVISIBLE);
        fragment.mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // 隐藏进度条View
        fragment.mProgressBar.setVisibility(View.GONE);
        // 隐藏加载网络图片失败view，显示加载网络图片成功view
        fragment.mLoadQrCodeFailedView.setVisibility(View.GONE);
        fragment.mLoadQrCodeSuccessView.setVisibility(View.VISIBLE);

        // Alpha 51 of 255 is 20 percent opacity. setImageAlpha exists from JELLY_BEAN (API 16)
        // onward, and older devices use setAlpha(int) instead.
        if (fragment.mIsExpire) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                fragment.mQrcodeView.setImageAlpha(51);
            } else {
                fragment.mQrcodeView.setAlpha(51);
            }
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
}
