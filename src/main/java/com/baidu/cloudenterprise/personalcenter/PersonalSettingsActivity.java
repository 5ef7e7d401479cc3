/*
 * Settings screen that wires its rows to handlers: message notifications, default download
 * directory, video plugin install, the Wi-Fi-only switch and cache clearing. On creation it starts
 * a background job that measures the caches and writes the size into the clear-cache row. Clearing
 * runs a second job after the user confirms a dialog, with a spinning icon shown until that job
 * posts back. Wi-Fi-only changes go through the shared FlowAlertDialogManager, which calls back
 * onStateChanged. The activity registers with that manager in initView and unregisters in
 * onDestroy, where both jobs are also cancelled.
 */
package com.baidu.cloudenterprise.personalcenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.base.storge.config.StoragePathConfig;
import com.baidu.cloudenterprise.base.utils.WifiDownloadConfig;
import com.baidu.cloudenterprise.kernel.device.storage.DeviceStateChecker;
import com.baidu.cloudenterprise.kernel.net.AsyncJob;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;
import com.baidu.cloudenterprise.localfile.selectpath.DownloadPathPickActivity;
import com.baidu.cloudenterprise.localfile.utility.FilterType;
import com.baidu.cloudenterprise.preview.video.VideoPluginActivity;
import com.baidu.cloudenterprise.service.CloudService;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.transfer.task.DownloadTaskQueue;
import com.baidu.cloudenterprise.transfer.task.UploadTaskManager;
import com.baidu.cloudenterprise.widget.SettingsItemView;
import com.baidu.cloudenterprise.widget.ToastUtils;
import com.baidu.cloudenterprise.widget.dialog.BaseDialogBuilder;
import com.baidu.cloudenterprise.widget.titlebar.CommonTitleBar;
import com.baidu.cloudenterprise.widget.titlebar.ICommonTitleBarClickListener;
import com.baidu.cloudenterprise.wifionly.FlowAlertDialogManager;

public class PersonalSettingsActivity extends BaseActivity implements View.OnClickListener,
        ICommonTitleBarClickListener, FlowAlertDialogManager.WifiOnlyCheckStateChangeListener {

    private static final String TAG = PersonalSettingsActivity.class.getSimpleName();

    private CommonTitleBar mTitleBar;

    private SettingsItemView mMessageNotificationItemView;
    private SettingsItemView mDefaultDownloadPosition;
    private SettingsItemView mVideoPluginInstall;
    private SettingsItemView mWifiOnlyItemView;
    /**
     * Package-visible because CacheSizeTask and ClearCacheTask write its status text and icon
     * directly.
     */
    SettingsItemView mClearCacheItemView;

    /**
     * Lets onActivityResult recognise a result from the directory picker.
     */
    private static final int REQUEST_CODE_PICK_DIRECTORY = 1;

    /**
     * Shared singleton instance; this activity adds itself as a listener and forwards switch
     * changes to it.
     */
    private FlowAlertDialogManager mFlowAlertDialogManager;

    /**
     * Kept so onDestroy can cancel the jobs. Each confirmed clear replaces mClearCacheTask, so
     * only the most recent clearing job is cancelled there.
     */
    private AsyncJob<Void, Void, Long> mCacheSizeTask;
    private AsyncJob<Void, Void, Long> mClearCacheTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The size job posts its result into mClearCacheItemView, so that view must be bound
        // before the job finishes.
        computeImageCacheSize();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_settings;
    }

    @Override
    protected void initView() {
        initTitleBar();
        mFlowAlertDialogManager = FlowAlertDialogManager.getInstance();
        // Registration is undone in onDestroy; between the two, onStateChanged may be called by
        // the manager.
        mFlowAlertDialogManager.addListener(this);

        mMessageNotificationItemView = (SettingsItemView) findViewById(R.id.message_notification_hint);
        mMessageNotificationItemView.setOnCheckBoxClickListener(new MessageNotificationClickListener(this));

        mDefaultDownloadPosition = (SettingsItemView) findViewById(R.id.selecte_default_download_position);
        mDefaultDownloadPosition.setOnItemClickListener(this);
        // Shows the current download directory as stored in StoragePathConfig.
        mDefaultDownloadPosition.setTextInfo(StoragePathConfig.getDownloadDirectory());

        mVideoPluginInstall = (SettingsItemView) findViewById(R.id.install_video_plugin);
        mVideoPluginInstall.setOnItemClickListener(this);

        mWifiOnlyItemView = (SettingsItemView) findViewById(R.id.wifi_only_setting);
        // The switch starts out matching the stored Wi-Fi-only setting.
        mWifiOnlyItemView.setChecked(WifiDownloadConfig.getDownloadAtWifi());
        mWifiOnlyItemView.setOnCheckBoxClickListener(new WifiOnlyClickListener(this));

        mClearCacheItemView = (SettingsItemView) findViewById(R.id.clear_cache);
        mClearCacheItemView.setOnItemClickListener(this);
    }

    private void initTitleBar() {
        mTitleBar = new CommonTitleBar(this, getWindow().getDecorView());
        mTitleBar.setCenterLabel(R.string.settings);
        mTitleBar.setBackLayoutVisible(true);
        mTitleBar.setTopTitleBarClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.install_video_plugin:
                StatisticsReporter.getInstance().record("personal_setting_click_video_plugin_install");
                startActivity(new Intent(this, VideoPluginActivity.class));
                break;
            case R.id.selecte_default_download_position:
                gotoSetDefaultDir();
                break;
            case R.id.clear_cache:
                StatisticsReporter.getInstance()
                    .record("personal_center_click_clear_cache");
                initClearCacheDialog();
                break;
        }
    }

    /**
     * Called by WifiOnlyClickListener. The clicked view is cast to CheckBox, and its checked state
     * picks the branch. Turning the switch on stores the setting at once and notifies listeners.
     * Turning it off does not store anything here; the manager decides, given whether transfers
     * are waiting.
     */
    final void dealWithWifiOnlyEvent(View v) {
        if (((CheckBox)v).isChecked()) {
            WifiDownloadConfig.setDownloadAtWifi(true);
            mFlowAlertDialogManager.notifyStateChanged(true);
            StatisticsReporter.getInstance()
            .record("personal_center_open_wifi_only");
        } else {
            DownloadTaskQueue downloader = (DownloadTaskQueue) getService("download_service");
            UploadTaskManager uploader = (UploadTaskManager) getService("upload_service");

            // Adds active downloads and pending uploads, e.g. 2 active downloads and 0 pending
            // uploads give 2, so onWifiOnlySwitch receives true.
            int taskPendingCount = downloader.countActiveTasks() + uploader.countPendingTasks();
            mFlowAlertDialogManager.onWifiOnlySwitch(taskPendingCount > 0, this);
            StatisticsReporter.getInstance()
            .record("personal_center_close_wifi_only");
        }
    }

    /**
     * Reads the stored setting rather than trusting the switch. fromFlowAlertState only decides
     * whether a toast is shown. The null check covers a callback that arrives before initView has
     * bound the view.
     */
    @Override
    public void onStateChanged(boolean fromFlowAlertState) {
        if (mWifiOnlyItemView != null) {
            if (WifiDownloadConfig.getDownloadAtWifi()) {
                mWifiOnlyItemView.setChecked(true);
                if (fromFlowAlertState) {
                    mFlowAlertDialogManager.showStateToast(this, true);
                }
            } else {
                // When Wi-Fi-only is off, CloudService is asked to restart its schedulers before
                // the switch is unchecked.
                restartSchedulers();
                mWifiOnlyItemView.setChecked(false);
                if (fromFlowAlertState) {
                    mFlowAlertDialogManager.showStateToast(this, false);
                }
            }
        }
    }

    private void restartSchedulers() {
        startService(new Intent(getApplicationContext(),
                CloudService.class)
                .setAction("com.baidu.cloudenterprise.ACTION_RESTART_SCHEDULERS"));
    }

    /**
     * Needs mounted external storage, otherwise shows a toast. It builds a directory-only picker
     * intent and launches it only if some activity resolves it. The picker starts at the stored
     * default directory, falling back to the root directory.
     */
    private void gotoSetDefaultDir() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils.showToast(this, R.string.sd_invalidate);
        } else {
            Intent i = new Intent(this, DownloadPathPickActivity.class);
            i.setAction("com.baidu.netdisk.PICK_DIRECTORY_FOR_WRITE");
            int filterType = FilterType.EDirectory.ordinal();
            i.putExtra("com.baidu.netdisk.FITER_TYPE", filterType);

            // If no activity can handle the intent, the click does nothing.
            if (getPackageManager().resolveActivity(i, 0) != null) {
                Bundle b = new Bundle();
                String defaultDir = StoragePathConfig.rootDirectory;
                defaultDir = ConfigStore2.getInstance().getString("default_directory",
                        StoragePathConfig.rootDirectory);
                if (defaultDir.equals(StoragePathConfig.rootDirectory)) {
                    defaultDir = defaultDir.toString();
                }
                b.putString("current_directory", defaultDir);
                i.putExtras(b);
                // The chosen path comes back through onActivityResult under
                // REQUEST_CODE_PICK_DIRECTORY.
                startActivityForResult(i, REQUEST_CODE_PICK_DIRECTORY);
            }
        }
    }

    private void initClearCacheDialog() {
        BaseDialogBuilder clearCacheDialogBuilder = new BaseDialogBuilder();
        clearCacheDialogBuilder.createDialog(this, R.string.clear_cache,
                R.string.is_sure_to_clear_cache, R.string.ok, R.string.cancel);
        // On confirm the listener calls clearCache; cancel does nothing.
        clearCacheDialogBuilder.setListener(new ClearCacheDialogListener(this));
    }

    private void computeImageCacheSize() {
        String previewCacheDir = getPreviewCacheDir();
        mCacheSizeTask = new CacheSizeTask(this, previewCacheDir);
        mCacheSizeTask.execute();
    }

    /**
     * Entered from the dialog's confirm. It hides the size text and starts a rotating loading
     * icon; ClearCacheTask.showClearResult stops it once clearing ends.
     */
    final void clearCache() {
        mClearCacheTask = new ClearCacheTask(this);
        mClearCacheItemView.hideStatusText();
        mClearCacheItemView.setStatusIcon(R.drawable.icon_setting_item_loading);
        mClearCacheItemView.setStatusIconAnimation(R.anim.clockwise_rotate_animation);
        mClearCacheItemView.startStatusAnimation();
        mClearCacheTask.execute();
    }

    final String getPreviewCacheDir() {
        // "preview" is appended with no separator, so the result depends on getStoragePath ending
        // in one, e.g. "root/" gives "root/preview".
        return DeviceStateChecker.getStoragePath() + "preview";
    }

    /**
     * resultCode is not checked; any result with a non-null data string under the picker's request
     * code is taken.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (data != null && data.getDataString() != null) {
            if (REQUEST_CODE_PICK_DIRECTORY == requestCode) {
                java.lang.String newDefault = Uri.decode(data.getDataString()).substring(7);
                ConfigStore2.getInstance().putString("default_directory", newDefault);
                // The value is committed before the row is updated, so the new path is persisted
                // even if the screen closes right after.
                ConfigStore2.getInstance().commit();

                mDefaultDownloadPosition.setTextInfo(newDefault);
                StatisticsReporter.getInstance().record(
                        "personal_setting_change_default_download_path");
            }
        }
    }

    @Override
    public void onBackButtonClicked() {
        finish();
    }

    @Override
    public void onRightButtonClicked() {

    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the manager from calling back into a destroyed activity;
        // cancel(true) is sent to any job still referenced.
        super.onDestroy();
        mFlowAlertDialogManager.removeListener(this);
        if (mCacheSizeTask != null) {
            mCacheSizeTask.cancel(true);
        }
        if (mClearCacheTask != null) {
            mClearCacheTask.cancel(true);
        }
    }
}
