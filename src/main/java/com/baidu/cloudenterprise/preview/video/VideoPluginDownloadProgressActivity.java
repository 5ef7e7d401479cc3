/*
 * Shows the video plugin download progress as a message dialog over an empty layout. It listens
 * for four local broadcast actions through a receiver created with this activity. Setup happens in
 * initView: the dialog is built, its content text view is captured, and the receiver is
 * registered. onDestroy undoes the registration, closes the dialog and clears the installer's
 * receivers.
 */
package com.baidu.cloudenterprise.preview.video;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.preview.video.plugin.VideoPluginInstaller;
import com.baidu.cloudenterprise.widget.dialog.BaseDialogBuilder;

public class VideoPluginDownloadProgressActivity extends BaseActivity {

    private static final String TAG = "VideoPluginDownloadProgressActivity";

    private Dialog mDialog;
    /**
     * This is the dialog's text_content view, left package-visible and captured for progress text
     * updates.
     */
    TextView mContentText;

    /**
     * The same instance must be passed to both register and unregister, so it is created once per
     * activity.
     */
    private BroadcastReceiver mBroadcastReceiver = new PluginDownloadReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
    super.onDestroy();
    // Unregistering before the activity goes away stops broadcasts from reaching a destroyed
    // activity.
    LocalBroadcastManager.getInstance(getApplicationContext())
            .unregisterReceiver(mBroadcastReceiver);
    if (null != mDialog) {
        mDialog.dismiss();
    }
    // VideoPluginInstaller is told to clear its receivers when this screen closes.
    VideoPluginInstaller.getInstance().clearReceivers();
}

    @Override
    protected int getLayoutId() {
        return R.layout.activity_empty_layout;
    }

    @Override
    protected void initView() {
        BaseDialogBuilder builder = new BaseDialogBuilder();
        // The content starts as install_downloading formatted with 0. The single button label is
        // continue_in_background, and the last argument is null.
        mDialog = builder.createMessageDialog(this,
                getString(R.string.video_plugin_install_item),
                getString(R.string.install_downloading, 0),
                getString(R.string.continue_in_background),
                null);
        mContentText = (TextView) mDialog.findViewById(R.id.text_content);
        builder.setListener(new PluginDownloadDialogListener(this));
        initListener();
    }

    private void initListener() {
        IntentFilter intentFilter = new IntentFilter();
        // These action strings are matched exactly, so senders must use the same strings, leading
        // dot included.
        intentFilter.addAction(".ACTION_PLUGIN_VIDEO_UPDATE_DOWNLOAD_PROGRESS");
        intentFilter.addAction(".ACTION_PLUGIN_VIDEO_START_INSTALL");
        intentFilter.addAction(".ACTION_PLUGIN_VIDEO_DOWNLOAD_SUCCESS");
        intentFilter.addAction(".ACTION_PLUGIN_VIDEO_DOWNLOAD_FAILED");
        // LocalBroadcastManager delivers only broadcasts sent inside this process.
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(mBroadcastReceiver, intentFilter);
    }

    public static void showDownloadingVideoPluginDialog(Context context) {
        Intent intent = new Intent(context, VideoPluginDownloadProgressActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
