/*
 * Progress dialog owned by OpenFileDialog. It writes its text and rate into that activity's views
 * through the back-reference, so those views must exist before any update. It remembers the last
 * progress for the activity's forward-only check, ignores any request to cancel on an outside
 * touch, and turns a back-key release into a cancel-button click.
 */
package com.baidu.cloudenterprise.preview;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

import com.baidu.cloudenterprise.R;

/**
 * 打开文件过程中，需要在屏幕上显示一个文件下载的进度框。 此框在显示过程中，需要禁止其它的操作功能。 此dialog覆盖 {@link android.view.KeyEvent#KEYCODE_BACK} 事件。
 */
class OpeningDialog extends Dialog {
    private int progress;
    final OpenFileDialog dialog;

    protected OpeningDialog(final OpenFileDialog openFileDialog, final Context context) {
        super(context, R.style.BaiduNetDiskDialogTheme);
        this.dialog = openFileDialog;
    }

    @Override
    public void setCanceledOnTouchOutside(final boolean cancel) {
        // The argument is ignored, so an outside touch can never cancel this dialog.
        super.setCanceledOnTouchOutside(false);
    }

    public void setProgress(final int progress) {
        this.progress = progress;
        dialog.mContentText.setText(dialog.getResources().getString(R.string.open_file_with_progress,
                progress + "%"));
    }

    /**
     * 获取当前进度
     *
     * @return 当前进度
     */
    public int getProgress() {
        return this.progress;
    }

    /**
     * 设置下载速度
     *
     * @param rate 下载速度文本
     */
    public void setRateText(final String rate) {
        if (dialog.mRateView != null) {
            dialog.mRateView.setText(rate);
        }
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // Only the first release (repeat count 0) cancels. Returning true for every key swallows
        // all key releases, including other keys.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
            dialog.mCancelButton.performClick();
        }
        return true;
    }
}
