/*
 * Image-load callback for one WeChat share: whether the thumbnail loads or fails, it asks its
 * owner to build a webpage message and sends it, using the loaded bitmap as thumbnail only on
 * success. Start and cancel do nothing, so a cancelled load sends no message.
 */
package com.baidu.cloudenterprise.share2;

import android.graphics.Bitmap;
import android.view.View;

import com.baidu.cloudenterprise.kernel.image.BitmapUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

class ShareImageListener implements ImageLoadingListener {

    final WeChatShare owner;
    final String url;
    final String path;
    final String title;
    final String desc;
    final boolean timeline;

    ShareImageListener(WeChatShare owner, String path, String url, String title, String desc,
            boolean timeline) {
        this.owner = owner;
        this.path = path;
        this.url = url;
        this.title = title;
        this.desc = desc;
        this.timeline = timeline;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // On failure the message still goes out, with the icon that ShareUtils.buildShareIcon
        // makes, always built as a non-folder.
        final WXMediaMessage webpage = owner.buildWebpageMessage(path, url, title, desc, false,
                timeline);
        owner.sendMessage(webpage, timeline);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        final WXMediaMessage message = owner.buildWebpageMessage(path, url, title, desc, false,
                timeline);
        // 150 * 8 / 10 is 120, so the loaded bitmap is scaled with filtering to 120 by 120 pixels,
        // and its JPEG bytes replace the thumbData the builder set.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 150 * 8 / 10, 150 * 8 / 10, true);
        message.thumbData = BitmapUtil.toJpegBytes(thumb, true);
        owner.sendMessage(message, timeline);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}
