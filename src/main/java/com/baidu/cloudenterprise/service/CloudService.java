package com.baidu.cloudenterprise.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.account.api.AccountTasks;
import com.baidu.cloudenterprise.account.broadcast.AbstractAccountChangeBroadcastReceiver;
import com.baidu.cloudenterprise.base.ServiceHandler;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.network.MessageDispatcher;
import com.baidu.cloudenterprise.cloudfile.FileManagerReceiver;
import com.baidu.cloudenterprise.cloudfile.storage.prefs.FileManagerPrefs;
import com.baidu.cloudenterprise.config.api.ConfigSyncHelper;
import com.baidu.cloudenterprise.kernel.device.monitor.StorageStatusMonitor;
import com.baidu.cloudenterprise.kernel.device.monitor.StorageStatusMonitor.StateChangeListener;
import com.baidu.cloudenterprise.kernel.device.network.NetWorkMonitor;
import com.baidu.cloudenterprise.kernel.device.network.NetWorkMonitor.NetWorkChangeListener;
import com.baidu.cloudenterprise.kernel.device.network.NetworkUtils;
import com.baidu.cloudenterprise.kernel.job.JobScheduler;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;
import com.baidu.cloudenterprise.preview.cloudunzip.UnzipNotificationReceiver;
import com.baidu.cloudenterprise.preview.video.plugin.VideoPluginInstaller;
import com.baidu.cloudenterprise.statistics.StatisticsAlarmScheduler;
import com.baidu.cloudenterprise.transfer.TransferTaskController;
import com.baidu.cloudenterprise.transfer.util.FileNameUtil;
import com.baidu.cloudenterprise.transfer.probationary.ProbationaryManager2;
import com.baidu.cloudenterprise.transfer.task.DownloadTaskQueue;
import com.baidu.cloudenterprise.transfer.task.UploadTaskManager;
import com.baidu.cloudenterprise.version.VersionChecker;

import java.util.ArrayList;

public class CloudService extends Service {
    /**
     * Download, upload and probationary managers stay null until an account is logged in; the
     * probationary one also needs an enterprise status of 0.
     */
    DownloadTaskQueue downloadTaskManager;
    UploadTaskManager uploadTaskManager;
    ProbationaryManager2 probationaryManager;
    /**
     * Created with the service, so the flow alert receiver and onStart actions can use it before
     * onCreate has run scheduler.init.
     */
    TransferTaskController scheduler = new TransferTaskController();
    
    JobScheduler jobScheduler;
    
    private StateChangeListener storageChangeListener;
    private NetWorkChangeListener networkChangeListener;

    private StorageStatusMonitor storageMonitor;
    private NetWorkMonitor networkMonitor;

    // 更新下载flow alert的广播
    private final BroadcastReceiver flowAlertReceiver = new FlowAlertReceiver(this);

    private final BroadcastReceiver newMessageReceiver = new NewMessageReceiver(this);

    FileManagerReceiver fileManagerReceiver;
    UnzipNotificationReceiver unzipNotificationReceiver;

    /**
     * Constructor
     * 
     */
    public CloudService() {
        super();
    }

    /**
     * Set in onCreate and cleared from MessageDispatcher in onDestroy.
     */
    private ServiceHandler baseHandler;

    @Override
    public void onCreate() {
        // The job scheduler is started and the receivers are registered before the transfer
        // scheduler is initialised, and account services are set up last.
        super.onCreate();

        // task scheduler
        jobScheduler = new JobScheduler(4, 2, 1, 4);
        jobScheduler.start2();

        // register receivers.
        registerLoginReceiver();
        startStorageMonitor(BaseApplication.getContext());
        startNetworkMonitor(BaseApplication.getContext());
        registerFlowAlertReceiver();
        registerFileManagerReceiver();
        registerUnzipReceiver();
        registerPluginReceiver();
        registerMessageReceiver();

        // The probationary manager must exist before scheduler.init, which receives it; for any
        // other status init gets null.
        if (AccountManager.getInstance().getEnterpriseInfo().computeStatus() == 0) {
            createProbationaryManager();
        }
        // Receives whatever probationaryManager holds at this moment; one created later reaches
        // the scheduler only when init runs again through ACTION_INITIAL_SCHEDULERS.
        scheduler.init(getApplicationContext(), probationaryManager);

        // Check video plugin.
        VersionChecker.upgradeIfVersionChanged(VideoPluginInstaller.getInstance());
        VideoPluginInstaller.getInstance().checkUpdate();

        baseHandler = new ServiceHandler(CloudService.this);
        // Routes dispatched messages to this service's handler until onDestroy clears it.
        MessageDispatcher.setHandler(baseHandler);

        initAccountServices();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is returned for each bind request.
        return new SchedulerBinder(this);
    }

    private AbstractAccountChangeBroadcastReceiver accountChangeReceiver = new AccountChangeReceiver(this);

    private void registerLoginReceiver() {
        // 接收登录登出信息，启动或者结束调度器
        IntentFilter accountChangeFilter = new IntentFilter();
        accountChangeFilter.addAction("com.baidu.cloudenterprise.ACTION_LOGIN");
        accountChangeFilter.addAction("com.baidu.cloudenterprise.ACTION_LOGOUT");
        // The permission argument means only senders that hold it can deliver these actions.
        registerReceiver(accountChangeReceiver, accountChangeFilter, "com.baidu.cloudenterprise.permission.SEND_BROADCAST", null);
    }

    private BroadcastReceiver pluginVideoReceiver = new PluginVideoReceiver(this);

    private void registerPluginReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(".ACTION_PLUGIN_VIDEO_UPDATE_DOWNLOAD_PROGRESS");
        intentFilter.addAction(".ACTION_PLUGIN_VIDEO_START_INSTALL");
        intentFilter.addAction(".ACTION_PLUGIN_VIDEO_DOWNLOAD_SUCCESS");
        intentFilter.addAction(".ACTION_PLUGIN_VIDEO_DOWNLOAD_FAILED");
        // Registered through LocalBroadcastManager, so only broadcasts sent in this process reach
        // it, and onDestroy must unregister it there too.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(pluginVideoReceiver, intentFilter);
    }

    private void registerMessageReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.baidu.cloudenterprise.ACTION_NEW_MESSAGES_NOTIFICATION");
        // Local registration as well; unregisterMessageReceiver undoes it through the same
        // manager.
        LocalBroadcastManager.getInstance(this).registerReceiver(newMessageReceiver, intentFilter);
    }

    private void unregisterMessageReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newMessageReceiver);
    }

    /**
     * Does nothing while logged out. Once logged in, the null checks keep existing managers, so
     * repeated calls do not rebuild them; each call still clears the unzip record, fetches user
     * info and config, and reschedules statistics uploads.
     */
    final void initAccountServices() {
        // 如果已经登录，创建uploadTaskManager和downloadTaskManager
        if (AccountManager.getInstance().isLoggedIn()) {
            String token = AccountManager.getInstance().getUserName();
            String bduss = AccountManager.getInstance().getStoken();
            String cid = AccountManager.getInstance().getCompanyId();
            long vl = AccountManager.getInstance().getUk();

            // 开始做调度处理
            if (downloadTaskManager == null) {
                downloadTaskManager = new DownloadTaskQueue(token, bduss, cid);
            }
            if (uploadTaskManager == null) {
                uploadTaskManager = new UploadTaskManager(token, bduss, cid);
            }

            // fetchUserInfo takes a list, so the single uk is wrapped in a one-element list.
            ArrayList<Long> vlList = new ArrayList<Long>(1);
            vlList.add(vl);

            FileManagerPrefs prefs = new FileManagerPrefs();
            prefs.markSuccess();
            // 清除解压中的记录
            ConfigStore2.getInstance().remove("unzip_file_task_info");
            // apply writes the removal in the background, unlike the synchronous commit used
            // elsewhere.
            ConfigStore2.getInstance().apply();
            // 登录后，拉取用户信息
            AccountTasks.fetchUserInfo(new ApiParams(BaseApplication.getContext(), null), vlList, true);
            // 拉取用户配置
            ConfigSyncHelper.sync(new ApiParams(getApplicationContext()));

            // 登录时，重新调度一次离线统计数据上传
            StatisticsAlarmScheduler.scheduleUploads(CloudService.this);

            // createProbationaryManager does nothing if a manager already exists, so the call in
            // onCreate and this one create at most one.
            if (AccountManager.getInstance().getEnterpriseInfo().computeStatus() == 0) {
                createProbationaryManager();
            }
        }
    }

    /**
     * 启动存储状态监控
     * 
     * @param context
     */
    private void startStorageMonitor(Context context) {
        storageChangeListener = new StorageStateListener(this);
        storageMonitor = new StorageStatusMonitor(context, storageChangeListener);
    }

    /**
     * 启动网络环境监控
     * 
     * @param context
     */
    private void startNetworkMonitor(Context context) {
        // 设置广播接口，监听网络变化
        NetworkUtils.setNetworkType(NetworkUtils.getNetworkType(BaseApplication.getContext()));
        networkChangeListener = new NetworkChangeListener(this, context);
        networkMonitor = new NetWorkMonitor(networkChangeListener, BaseApplication.getContext());
    }

    /**
     * 注册流量告警监听器，处理流量告警的对话框
     */
    private void registerFlowAlertReceiver() {
        final IntentFilter finishFilter = new IntentFilter();
        finishFilter.addAction("com.baidu.cloudenterprise.NOTIFICATION_BUTTON_CLICK_ACTION_FLOW_ALERT_LEFT");
        finishFilter.addAction("com.baidu.cloudenterprise.NOTIFICATION_BUTTON_CLICK_ACTION_FLOW_ALERT_RIGHT");
        registerReceiver(flowAlertReceiver, finishFilter, "com.baidu.cloudenterprise.permission.SEND_BROADCAST", null);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Runs on every start command, before the action is looked at.
        FileNameUtil.init(getApplicationContext());
        if (intent != null) {
            String action = intent.getAction();
            // A null intent or empty action does nothing; any other unknown action throws
            // IllegalArgumentException.
            if ("com.baidu.cloudenterprise.ACTION_RESTART_SCHEDULERS".equals(action)) {
                scheduler.restartAll();
            } else if ("com.baidu.cloudenterprise.ACTION_RESET_SCHEDULERS".equals(action)) {
                // Passing false resets the schedulers as if logged out.
                scheduler.onLoginStateChanged(false);
            } else if ("com.baidu.cloudenterprise.ACTION_INITIAL_SCHEDULERS".equals(action)) {
                scheduler.init(getApplicationContext(), probationaryManager);
            } else if ("com.baidu.cloudenterprise.ACTION_DESTROY_SCHEDULERS".equals(action)) {
                scheduler.destroy();
            } else if (!TextUtils.isEmpty(action)) {
                throw new IllegalArgumentException(action + " unhandled");
            }
        }
    }

    @Override
    public void onDestroy() {
        // Schedulers and the job scheduler stop before monitors and receivers are removed, and the
        // probationary manager is released last.
        super.onDestroy();
        scheduler.stopAll();
        jobScheduler.stop();

        // unregister monitors.
        if (storageMonitor != null) {
            storageMonitor.unregister(BaseApplication.getContext());
        }
        if (networkMonitor != null) {
            networkMonitor.unregister(BaseApplication.getContext());
        }

        // unregister receivers.
        unregisterReceiver(fileManagerReceiver);
        unregisterReceiver(accountChangeReceiver);
        unregisterReceiver(flowAlertReceiver);
        unregisterReceiver(unzipNotificationReceiver);
        unregisterMessageReceiver();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pluginVideoReceiver);

        MessageDispatcher.clearHandler(baseHandler);

        // remove probationary manager.
        releaseProbationaryManager();
    }

    /**
     * 注册文件管理界面更新文件数的广播
     */
    private void registerFileManagerReceiver() {
        fileManagerReceiver = new FileManagerReceiver();
        final IntentFilter finishFilter = new IntentFilter("com.baidu.cloudenterprise.ACTION_FILE_MANAGER_PROGRESS");
        // A priority of -1 puts this receiver after those at the default 0 when the broadcast is
        // sent as ordered.
        finishFilter.setPriority(-1);
        registerReceiver(fileManagerReceiver, finishFilter, "com.baidu.cloudenterprise.permission.SEND_BROADCAST", null);
    }

    /**
     * 注册云解压消息通知广播
     */
    private void registerUnzipReceiver() {
        unzipNotificationReceiver = new UnzipNotificationReceiver();
        final IntentFilter finishFilter = new IntentFilter("com.baidu.cloudenterprise.ACTION_UNZIP_NOTIFICATION_PROGRESS");
        registerReceiver(unzipNotificationReceiver, finishFilter, "com.baidu.cloudenterprise.permission.SEND_BROADCAST", null);
    }

    /**
     * Does nothing during an install. If the plugin is missing it starts an install; if it is
     * ready it installs only when an update is needed.
     */
    final void checkVideoPlugin() {
        if (VideoPluginInstaller.getInstance().isInstalling()) {
            return;
        }

        boolean isReady = VideoPluginInstaller.getInstance().isPluginReady(CloudService.this);
        if (isReady) {
            // Check whether need update.
            boolean needsUpdate = VideoPluginInstaller.getInstance().needsUpdate();
            if (needsUpdate) {
                VideoPluginInstaller.getInstance().startInstall(CloudService.this);
            }
        } else {
            // Try install.
            VideoPluginInstaller.getInstance().startInstall(CloudService.this);
        }
    }

    /**
     * The lock is the class object, shared by every instance, and the null check makes the call
     * idempotent.
     */
    final void createProbationaryManager() {
        synchronized (CloudService.class) {
            if (probationaryManager == null) {
                probationaryManager = new ProbationaryManager2();
            }
        }
    }

    /**
     * Destroys an existing manager and then always clears the field, so a second call only sets
     * null again.
     */
    final void releaseProbationaryManager() {
        synchronized (CloudService.class) {
            if (probationaryManager != null) {
                probationaryManager.destroy();
            }
            probationaryManager = null;
        }
    }

}
