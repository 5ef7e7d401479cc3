/*
 * Receives the result of a delete started from the image footer toolbar. On success the preview
 * activity updates its view through changeDelView, and on failure a delete-failed toast is shown.
 */
package com.baidu.cloudenterprise.preview.image;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.widget.ToastUtils;

class DeleteResultListener implements ImageFooterToolsBarFragment.IImagePagerBottomBarListener
{
    final ImagePreviewActivity activity;

    DeleteResultListener(ImagePreviewActivity activity1)
    {
        activity = activity1;
    }

    @Override
    public void onDeleteResult(boolean flag)
    {
        if (flag)
        {
            activity.changeDelView();
            return;
        } else
        {
            ToastUtils.showToast(R.string.file_delete_failed);
            return;
        }
    }
}
