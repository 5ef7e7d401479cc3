/*
 * Opens the image preview screen after checking external storage. A missing SD card or too little
 * free space shows a toast, and nothing is launched. The params travel to ImagePreviewActivity in
 * the intent under the key loader_params, so the activity must read them back with that same key.
 */
package com.baidu.cloudenterprise.preview.image;

import android.app.Activity;
import android.content.Intent;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.kernel.device.storage.DeviceStateChecker;
import com.baidu.cloudenterprise.widget.ToastUtils;

public class ImagePreviewLauncher
{
    public ImagePreviewLauncher()
    {
    }

    /**
     * Card presence is checked before free space, so a missing card shows only the not-exist
     * toast.
     */
    private boolean checkSdCard()
    {
        if (!DeviceStateChecker.isSdCardAvailable())
        {
            ToastUtils.showToast(R.string.sdcard_not_exist);
            return false;
        }
        if (!DeviceStateChecker.hasEnoughSpace())
        {
            ToastUtils.showToast(R.string.download_failed_no_sdcard_space);
            return false;
        } else
        {
            return true;
        }
    }

    public void open(Activity activity, ImagePreviewParams imagepreviewparams)
    {
        if (!checkSdCard())
        {
            return;
        } else
        {
            Intent intent = new Intent();
            intent.putExtra("loader_params", imagepreviewparams);
            intent.setClass(activity, ImagePreviewActivity.class);
            // setFlags replaces rather than adds, so this value becomes the intent's only flag
            // set.
            intent.setFlags(0x10000000);
            activity.startActivity(intent);
            return;
        }
    }
}
