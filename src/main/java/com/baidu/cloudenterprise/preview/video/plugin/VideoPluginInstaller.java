/*
 * Downloads, verifies and installs the native video player libraries, and tracks whether they are
 * present and current. install queues a VideoPluginInstallTask on a single-thread executor, and
 * that task calls doInstall. doInstall picks a cache directory, asks SafeVideoPluginApi for a
 * download URL and MD5, downloads with up to three tries, checks the MD5, then unzips and copies
 * two .so files into the app's files directory. Progress and outcome go to registered
 * ResultReceivers and out as local broadcasts, and recordStat merges each outcome into one stats
 * JSON that it uploads. The installing and refreshing flags, the cached server response and the
 * version keys in ConfigStore are shared by install, refreshDownloadUrl, needsUpdate and
 * cleanOldInstall.
 */
package com.baidu.cloudenterprise.preview.video.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.network.NetworkChecker;
import com.baidu.cloudenterprise.kernel.device.storage.DeviceStateChecker;
import com.baidu.cloudenterprise.kernel.device.network.NetworkUtils;
import com.baidu.cloudenterprise.kernel.encode.Md5Util;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;
import com.baidu.cloudenterprise.kernel.util.ZipUtil;
import com.baidu.cloudenterprise.preview.video.plugin.network.api.SafeVideoPluginApi;
import com.baidu.cloudenterprise.preview.video.plugin.network.model.VideoPluginDownloadResult;
import com.baidu.cloudenterprise.preview.video.plugin.network.model.VideoPluginDownloadUrlResponse;
import com.baidu.cloudenterprise.preview.video.plugin.network.model.VideoPluginInstallState;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cyberplayer.utils.VersionManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipException;

import org.json.JSONException;
import org.json.JSONObject;

public final class VideoPluginInstaller implements HandlerVideoPlayerPluginInstall {

    /**
     * Single shared instance, published through double-checked locking in getInstance; volatile
     * makes the constructed object visible to other threads.
     */
    private static volatile VideoPluginInstaller instance;

    /**
     * Zip file name starting with a slash, so installDir + fileName is a path inside installDir;
     * downloadPlugin joins the same two with new File.
     */
    private String fileName;
    /**
     * Directory chosen by doInstall for the current attempt; reset to null at the start of each
     * attempt.
     */
    private File installDir;
    /**
     * True from the start of doInstall until it succeeds or notifyInstallFailed runs; it gates
     * install, doInstall, refreshDownloadUrl and addReceiver.
     */
    private boolean installing;
    /**
     * Set when cleanOldInstall removes a previous plugin, persisted under the old-version key, and
     * cleared by installLibraries; while it is true, isPluginInstalled reports true and the stats
     * events use the update names.
     */
    private boolean oldVersionInstalled;

    /**
     * Last server answer; fetchDownloadUrl reuses it while it has a URL, and needsUpdate and
     * saveVersions read its SO version.
     */
    private VideoPluginDownloadUrlResponse downloadUrlResponse;
    /**
     * Stats for one attempt, created lazily by recordStat and dropped after each upload.
     */
    private JSONObject statsJson;
    /**
     * Cached whitespace-stripped contents of /proc/cpuinfo, or Intel on x86.
     */
    private String cpuType;

    private ProgressHandler downloadListener = new ProgressHandler(this);
    /**
     * True only while refreshDownloadUrl waits on the server, so install and doInstall back off
     * during a refresh.
     */
    private boolean refreshing = false;
    /**
     * Created lazily by addReceiver; every later access synchronizes on the vector itself.
     */
    private Vector<ResultReceiver> receivers;
    /**
     * Copied into every broadcast as EXTRA_SHOW_NOTIFICATION; each install call sets it.
     */
    private boolean showNotification;
    public static final String ACTION_PLUGIN_VIDEO_START_INSTALL = ".ACTION_PLUGIN_VIDEO_START_INSTALL";
    public static final String ACTION_PLUGIN_VIDEO_DOWNLOAD_SUCCESS = ".ACTION_PLUGIN_VIDEO_DOWNLOAD_SUCCESS";
    public static final String ACTION_PLUGIN_VIDEO_DOWNLOAD_FAILED = ".ACTION_PLUGIN_VIDEO_DOWNLOAD_FAILED";
    public static final String EXTRA_PLUGIN_VIDEO_ERROR = "EXTRA_PLUGIN_VIDEO_ERROR";
    public static final String EXTRA_SHOW_NOTIFICATION = "EXTRA_SHOW_NOTIFICATION";

    public static final String EXTRA_PLUGIN_VIDEO_UPDATE_DOWNLOAD_PROGRESS = "EXTRA_PLUGIN_VIDEO_UPDATE_DOWNLOAD_PROGRESS";

    public static final String EXTRA_VIDEO_PLUGIN_INSTALL_RECEIVER_STATE = "com.baidu.netdisk.videoplayer.EXTRA_VIDEO_PLUGIN_INSTALL_RECEIVER_STATE";
    private static final String KEY_IS_OLD_VERSION_NETDISK_INSTALLED_VIDEO_PLUGIN = "KEY_IS_OLD_VERSION_NETDISK_INSTALLED_VIDEO_PLUGIN";

    /**
     * 状态为 CACHE_STATE_LOADED、CACHE_STATE_UNKNOW、CACHE_STATE_UNLOADED 其中之一
     */
    private volatile int cacheState;

    /**
     * 插件是否可用未知
     */
    static final int CACHE_STATE_UNKNOW = 0;
    /**
     * 插件可用
     */
    static final int CACHE_STATE_LOADED = 1;
    /**
     * 插件不可用
     */
    static final int CACHE_STATE_UNLOADED = -1;

    // 接收下载结果的receiver
    public static final int RECEIVER_CODE_UPGRADE_CHECK = 0;
    public static final int RECEIVER_CODE_ERROR = 2;
    public static final int RECEIVER_CODE_START_INSTALL = 1;
    public static final int RECEIVER_CODE_PROGRESS = 3;
    /**
     * doInstall's notifyState(5), sent just before the download starts, uses this same value, so
     * VideoPluginResultReceiver reports it as onFinish.
     */
    public static final int RECEIVER_CODE_FINISH = 5;

    /**
     * Single-thread executor created by execute and shut down by VideoPluginInstallTask after each
     * install; both happen under executorLock.
     */
    ExecutorService executor;
    final Object executorLock = new Object();
    /**
     * When true, checkUpdate returns at once and isNeonCpu reports false.
     */
    private boolean disabled = false;

    /**
     * Reads only whether the old-version key exists, not its stored value.
     */
    private VideoPluginInstaller(String fileName) {
        this.fileName = fileName;
        installing = false;
        this.oldVersionInstalled = ConfigStore.getInstance().contains(KEY_IS_OLD_VERSION_NETDISK_INSTALLED_VIDEO_PLUGIN);
    }

    /**
     * Returns the hidden .apk folder under the external cache directory, creating it if needed, or
     * null when it can't be created.
     */
    private File createExternalInstallDir() {
        File installDir = null;
        Context appContext = BaseApplication.getInstance();
        File cacheDir = appContext.getExternalCacheDir();
        File tempDir = new File(cacheDir, ".apk");
        if (tempDir.exists() || tempDir.mkdirs()) {
            installDir = tempDir;
        }

        return installDir;
    }

    /**
     * Same as createExternalInstallDir but under the internal cache directory; doInstall uses it
     * when the SD card is missing or short of space.
     */
    private File createCacheInstallDir() {
        File installDir = null;
        Context appContext = BaseApplication.getInstance();
        File cacheDir = appContext.getCacheDir();
        File tempDir = new File(cacheDir, ".apk");
        if (tempDir.exists() || tempDir.mkdirs()) {
            installDir = tempDir;
        }

        return installDir;
    }

    /**
     * Asks the server for download details, passing the CPU info, the player SDK version, the
     * caller's SO version and the account credentials. fetchDownloadUrl passes -1 as the SO
     * version and refreshDownloadUrl passes the stored one. The cpuType argument is armv7_neon
     * only when the CPU info is empty, and an empty string otherwise.
     */
    private VideoPluginDownloadUrlResponse requestDownloadUrl(int oldSoVersion) {
        String cpuInfo = getCpuType();
        String cpuType = "";
        if (TextUtils.isEmpty(cpuInfo)) {
            cpuType = "armv7_neon";
        }
        String sdkVersion = VersionManager.getInstance().getCurrentVersion();
        String msg1 = "cpuInfo :" + cpuInfo;
        String msg2 = "sdkVersion: " + sdkVersion + " cpuType: " + cpuType;
        SafeVideoPluginApi api = new SafeVideoPluginApi();
        VideoPluginDownloadUrlResponse response = api.checkUpdate(cpuType, cpuInfo, sdkVersion, oldSoVersion, AccountManager.getInstance().getUserName(), AccountManager.getInstance().getStoken());
        return response;
    }

    /**
     * Reads /proc/cpuinfo once and caches it; an empty result is read again on the next call.
     */
    private String getCpuType() {
        if (TextUtils.isEmpty(cpuType)) {
            cpuType = stripWhitespace(readCpuInfo());
        }
        return cpuType;
    }

    /**
     * Reuses the cached response while it carries a URL, otherwise requests a new one with SO
     * version -1. A null answer becomes an empty response, so doInstall's later reads of
     * downloadUrlResponse don't hit null. Stats set here keep their first value for the attempt,
     * because recordStat ignores names already present.
     */
    private String fetchDownloadUrl() {
        if (downloadUrlResponse == null || TextUtils.isEmpty(downloadUrlResponse.url)) {
            downloadUrlResponse = requestDownloadUrl(-1);
        }

        if (downloadUrlResponse == null) {
            downloadUrlResponse = new VideoPluginDownloadUrlResponse();
        }
        String downloadUrl = downloadUrlResponse.url;
        String msg1 = "插件下载地址是：" + downloadUrl;
        String sdkVersion = VersionManager.getInstance().getCurrentVersion();
        recordStat("cpu_type", getCpuType(), false);
        recordStat("sdk_version", sdkVersion, false);
        recordStat("so_version", downloadUrlResponse.getSOVersion(), false);
        recordStat("download_url", downloadUrl, false);

        return downloadUrl;
    }

    /**
     * Tries the download up to three times and stops at the first resultCode 0; returns null when
     * the URL is empty. If the last try still failed, downloadLength is set to the size of the
     * partial file last seen, e.g. a file left at 2048 bytes gives downloadLength 2048.
     */
    private VideoPluginDownloadResult downloadPlugin(String downloadUrl) {
        VideoPluginDownloadResult result = null;
        if (!TextUtils.isEmpty(downloadUrl)) {
            File fileSaveTo = new File(installDir, fileName);
            final int MAX_RETRY_COUNT = 3;
            long fileLen = 0;
            for (int i = 0; i < MAX_RETRY_COUNT; i++) {
                String st = "准备第" + (i + 1) + "次下载视频插件，如果失败会重试。 ";
                SafeVideoPluginApi api = new SafeVideoPluginApi();
                result = api.downloadPlugin(downloadUrl, fileSaveTo.getAbsolutePath(), downloadListener, AccountManager.getInstance().getUserName(), AccountManager.getInstance().getStoken());
                if (result != null && result.resultCode == 0) {
                    break;
                } else {
                    // Keeps the partial file's size after a failed try so the failure report can
                    // include how far it got.
                    if (fileSaveTo.exists() && fileSaveTo.length() > 0) {
                        fileLen = fileSaveTo.length();
                    }
                }
            }

            if (fileLen != 0 && result != null && result.resultCode != 0) {
                result.downloadLength = fileLen;
            }
        }
        return result;
    }

    /**
     * Unzips into a temp folder and copies the libraries out. Returns 0 on success, 107 when
     * unzipping throws and 108 when copying fails, and records the code as the attempt's result.
     */
    private int extractPlugin(File zipFile, File installDir) {
        int errno = 0;
        // The suffix is appended with no separator, so an installDir of /c/.apk gives
        // /c/.apktemp/cyberplayer/lib.
        String tempPath = installDir.getAbsolutePath() + "temp/cyberplayer/lib";
        try {
            ZipUtil.unzip(zipFile, tempPath);
        } catch (ZipException e) {
            e.getMessage();
            errno = 107;
            recordStat("result", errno, false);
            recordStat("error_msg", e.getMessage() + "#" + errno, false);
            return errno;
        } catch (IOException e) {
            e.getMessage();
            errno = 107;
            recordStat("result", errno, false);
            recordStat("error_msg", e.getMessage() + "#" + errno, false);
            return errno;
        }

        if (!installLibraries(BaseApplication.getInstance(), installDir.getAbsolutePath(), tempPath)) {
            errno = 108;
            recordStat("result", errno, false);
        }
        return errno;
    }

    /**
     * Starts an install with no notification and no receiver.
     */
    public void startInstall(Context context) {
        install(context, false, null);
    }

    /**
     * Queues an install unless the plugin is ready and current, or an install or refresh is
     * running. addReceiver ignores the receiver here while installing is false; the task passes it
     * on to doInstall, which registers it once installing is set.
     */
    public void install(Context context, boolean showNotification, ResultReceiver receiver) {
        this.showNotification = showNotification;
        //如果插件已就绪或正在安装 则退出
        if ((isPluginReady(context) && !needsUpdate()) || installing || refreshing) {
            return;
        }
        addReceiver(receiver);
        ResultReceiver tempReceiver = receiver;
        execute(new VideoPluginInstallTask(this, context, tempReceiver));
    }

    /**
     * Repeats install's guard, since refreshDownloadUrl calls this directly and state can change
     * while a task waits in the queue. It then runs directory choice, download, MD5 check and
     * extraction in that order. Each failure reports a code through notifyInstallFailed and
     * recordStat, then returns.
     */
    void doInstall(Context context, ResultReceiver receiver) {
        //如果插件已就绪或正在安装 则退出
        if ((isPluginReady(context) && !needsUpdate()) || installing || refreshing) {
            return;
        }
        //标识正在安装
        installing = true;
        // Registered only now, after installing is true, because addReceiver drops receivers
        // otherwise.
        addReceiver(receiver);

        // Raw state 4 matches none of the RECEIVER_CODE values, so VideoPluginResultReceiver
        // ignores it.
        notifyState(4);
        sendBroadcast2(ACTION_PLUGIN_VIDEO_START_INSTALL, 0, false);

        //清空安装路径
        installDir = null;
        int errno = 0;
        // Counts this attempt; the counter goes back to 0 only after a successful install.
        updateDownloadTimes(false);

        // Forced cleanup deletes any existing plugin files first. If it finds any, it sets
        // oldVersionInstalled, which the next line snapshots, so this attempt reports as an
        // update.
        cleanOldInstall(context, true);

        boolean oldVersionInstalled = this.oldVersionInstalled;

        // Directory choice: with no SD card it uses the internal cache (101 if that fails). With
        // too little SD space for 6291456 (6 × 1024 × 1024) it uses the internal cache (102 if
        // that fails). Otherwise it uses the external cache (106 if that fails).
        if (!DeviceStateChecker.isSdCardAvailable()) {
            installDir = createCacheInstallDir();
            if (installDir == null) {
                errno = 101;
                notifyInstallFailed(errno, false, oldVersionInstalled);
                recordStat("result", errno, true);
                return;
            }
        }
        if (!DeviceStateChecker.hasSdCardSpace(6291456L)) {
            installDir = createCacheInstallDir();
            if (installDir == null) {
                errno = 102;
                notifyInstallFailed(errno, false, oldVersionInstalled);
                recordStat("result", errno, true);
                return;
            }
        }
        // installDir is still null here only when the SD card is present and has enough space.
        if (installDir == null) {
            installDir = createExternalInstallDir();
        }
        if (installDir == null) {
            errno = 106;
            notifyInstallFailed(errno, false, oldVersionInstalled);
            recordStat("result", errno, true);
            return;
        }


        notifyState(5);
        String downloadUrl = fetchDownloadUrl();
        VideoPluginDownloadResult result = downloadPlugin(downloadUrl);

        // A failed download is classified from the server response: a non-zero errno gives 103, an
        // empty URL gives 109 and anything else gives 104, all three flagged as network errors.
        // downloadUrlResponse is non-null here because fetchDownloadUrl replaces a null answer.
        if (result == null || TextUtils.isEmpty(result.path) || result.resultCode == 1) {
            if (downloadUrlResponse.errno != 0) {
                errno = 103;
                notifyInstallFailed(errno, true, oldVersionInstalled);
                recordStat("error_msg", "error_code=" + downloadUrlResponse.errno, false);
                recordStat("result", errno, true);

            } else if (TextUtils.isEmpty(downloadUrlResponse.url)) {
                errno = 109;
                notifyInstallFailed(errno, true, oldVersionInstalled);
                recordStat("error_msg", downloadUrlResponse.errorMsg, false);
                recordStat("result", errno, true);
            } else {
                errno = 104;
                notifyInstallFailed(errno, true, oldVersionInstalled);
                recordStat("error_msg", result == null ? "unknown" : result.getErrorMsg(), false);
                recordStat("result", errno, true);
            }
            return;
        }

        String path = result.path;
        File zipFile;
        zipFile = new File(path);
        // 105 when the path the API reported has no file.
        if (!zipFile.exists()) {
            errno = 105;
            notifyInstallFailed(errno, false, oldVersionInstalled);
            recordStat("error_msg", result.getErrorMsg(), false);
            recordStat("result", errno, true);
            return;
        }

        String fileMd5 = Md5Util.fileMd5(path);
        String msgMd52 = "md5= " + fileMd5 + ", " + downloadUrlResponse.md5;
        // An empty hash, or any mismatch with the server's MD5, gives 110 and deletes the zip.
        if (TextUtils.isEmpty(fileMd5) || !fileMd5.equals(downloadUrlResponse.md5)) {
            errno = 110;
            notifyInstallFailed(errno, false, oldVersionInstalled);
            recordStat("md5", downloadUrlResponse.md5 + ":" + fileMd5 + "#length=" + zipFile.length() + result.getErrorMsg(), false);
            recordStat("result", errno, true);
            // Md5错，删除文件
            zipFile.delete();
            return;
        }

        notifyState(6);
        // Clears the cached readiness so the next isPluginReady call checks the files again.
        resetCache();
        errno = extractPlugin(zipFile, installDir);
        String msg = "plugin download finish :" + zipFile + " code=" + errno;
        if (errno == 0) {
            // On success, stores the SDK and SO versions that needsUpdate compares against. It
            // reports the attempt count before resetting it and uploads the stats with result 100.
            saveVersions();
            recordStat("key_download_times", getDownloadTimes(), false);
            recordStat("key_last_error", ConfigStore2.getInstance().getInt("key_last_error", 100), false);
            recordStat("result", 100, true);
            updateDownloadTimes(true);
            saveLastError(100);
        }

        // installing is cleared here on success; on the failure path notifyInstallFailed clears
        // it.
        installing = false;
        if (errno == 0) {
            notifyInstallFinish(oldVersionInstalled);
            sendBroadcast2(ACTION_PLUGIN_VIDEO_DOWNLOAD_SUCCESS, 100, false);
        } else {
            notifyInstallFailed(errno, false, oldVersionInstalled);
        }
    }

    public boolean isInstalling() {
        return installing;
    }

    /**
     * Deletes files and folders depth first, then the path itself; a missing path is left alone.
     */
    private void deleteRecursively(String path) {
        File f = new File(path);
        String msg = "delete " + path + " " + f.exists();
        if (f.exists()) {
            if (f.isDirectory()) {
                File[] subFiles = f.listFiles();
                for (File subFile : subFiles) {
                    if (subFile.isDirectory()) {
                        deleteRecursively(subFile.getPath());
                    } else {
                        subFile.delete();
                    }
                }
            }
            f.delete();
        }
    }

    /**
     * True on a NEON device or one whose CPU info is empty, while an old-version plugin is
     * recorded, or when the copied player library exists in the files directory.
     */
    public boolean isPluginInstalled(Context context) {
        if (isNeonCpu() || oldVersionInstalled) {
            return true;
        }
        File desFile = new File(context.getFilesDir(), "libcyberplayer-netdisk.so");
        return desFile.exists();
    }

    /**
     * Copies both libraries into the files directory, the first renamed to
     * libcyberplayer-netdisk.so; it succeeds only if both copies do. The zip and the temp folder
     * are deleted either way, and the old-version flag is cleared in memory and in ConfigStore.
     */
    private boolean installLibraries(Context context, String installDir, String libDir) {
        boolean success = FileUtils.copyToFilesDir(context, libDir + File.separator + "libcyberplayer.so", "libcyberplayer-netdisk.so");
        success &= FileUtils.copyToFilesDir(context, libDir + File.separator + "libcyberplayer-core.so", "libcyberplayer-core.so");

        // fileName starts with a slash, so this is the zip that downloadPlugin saved in
        // installDir.
        deleteRecursively(installDir + fileName);
        deleteRecursively(libDir);
        oldVersionInstalled = false;
        ConfigStore.getInstance().remove(KEY_IS_OLD_VERSION_NETDISK_INSTALLED_VIDEO_PLUGIN);
        ConfigStore.getInstance().commit();
        return success;
    }

    /**
     * Nothing registers a Wi-Fi receiver for the installer in this version, so there is none to
     * drop.
     */
    void unregisterWifiReceiver(Context context, boolean showNotification) {
    }

    /** After an app upgrade, the plugin an earlier version installed is cleaned away. */
    @Override
    public void onInstall() {
        cleanOldInstall(BaseApplication.getInstance(), false);
    }

    /**
     * Queues a ReleaseTask on the same single-thread executor, behind any install already running.
     */
    public void cleanOldVersion() {
        execute(new ReleaseTask(this));
    }

    /**
     * 清除老版本的下载插件
     */
    private void cleanOldInstall(Context context, boolean force) {
        // Without force it runs only when needsUpdate is true. With no recorded install location
        // it deletes the two libraries from the files directory; otherwise it deletes the recorded
        // directory. If a location was recorded or a file was deleted, it marks an old version as
        // installed and removes the location and SDK version keys.
        if (!needsUpdate() && !force) {
            return;
        }

        boolean needClean = false;
        String oldDir = ConfigStore.getInstance().getString("KEY_VIDEO_PLUGIN_INSTALL_LOCATION", null);
        if (TextUtils.isEmpty(oldDir)) {
            //旧插件安装路径为空
            File oldPlugin = new File(context.getFilesDir(), "libcyberplayer-netdisk.so");
            if (oldPlugin.exists()) {
                oldPlugin.delete();
                needClean = true;
            }
            File oldPluginCore = new File(context.getFilesDir(), "libcyberplayer-core.so");
            if (oldPluginCore.exists()) {
                oldPluginCore.delete();
                needClean = true;
            }
        } else {
            deleteRecursively(oldDir);
        }

        if (ConfigStore.getInstance().contains("KEY_VIDEO_PLUGIN_INSTALL_LOCATION") || needClean) {
            oldVersionInstalled = true;
            ConfigStore.getInstance().putBoolean(KEY_IS_OLD_VERSION_NETDISK_INSTALLED_VIDEO_PLUGIN, true);
            ConfigStore.getInstance().remove("KEY_VIDEO_PLUGIN_INSTALL_LOCATION");
            ConfigStore.getInstance().remove("key_video_sdk_version");
            ConfigStore.getInstance().commit();
        }
    }

    /**
     * Double-checked locking: the second null check inside the lock stops two threads from each
     * creating an instance.
     */
    public static VideoPluginInstaller getInstance() {
        if (instance == null) {
            synchronized (VideoPluginInstaller.class) {
                if (instance == null) {
                    instance = new VideoPluginInstaller("/cyberplayer-core-armv7-neon-1_3.zip");
                }
            }
        }

        return instance;
    }

    /**
     * Returns Intel on x86 ABIs. Otherwise it reads at most the first 1024 bytes of /proc/cpuinfo
     * and cuts them at the first NUL; it returns an empty string if opening or reading fails.
     */
    private String readCpuInfo() {
        String result = "";
        if (Build.CPU_ABI.equalsIgnoreCase("x86")) {
            result = "Intel";
            return result;
        }

        try {
            byte[] buff = new byte[1024];
            // Ask the OS to read the 'cpuinfo' file.
            RandomAccessFile file = new RandomAccessFile("/proc/cpuinfo", "r");
            file.read(buff); // Read the contents
            result = new String(buff); // Cast the contents into a string
            // The buffer is zero-filled past the bytes read, so the first NUL marks where the data
            // ends.
            int indexOfZero = result.indexOf((char) 0);
            if (indexOfZero != -1)
                result = result.substring(0, indexOfZero);
            file.close();

        } catch (IOException ex) {
            ex.getMessage();
        }
        return result;
    }

    /**
     * 刷新软件安装升级后SDK版本与缓存中已下载内置SO版本
     */
    public void checkUpdate() {
        if (this.disabled) {
            return;
        }

        // Queues a ShutdownTask on the installer's executor, but only when a network is available.
        NetworkChecker checker = new NetworkChecker(BaseApplication.getInstance());
        if (checker.isNetworkAvailable()) {
            execute(new ShutdownTask(this));
        }
    }

    /**
     * Skips while refreshing or installing. Otherwise it records the built-in player version and
     * asks the server for updates against the stored SO version. When an update is needed or the
     * plugin is missing, and the device is on Wi-Fi, it installs right away on the calling thread
     * with no receiver.
     */
    final void refreshDownloadUrl() {
        if (refreshing || installing) {
            return;
        }
        updateInsideSdkVersion();
        refreshing = true;
        downloadUrlResponse = requestDownloadUrl(ConfigStore.getInstance().getInt("key_video_so_version", 0));
        refreshing = false;

        if (downloadUrlResponse != null && (needsUpdate() || !isPluginReady(BaseApplication.getInstance()))) {
            if (NetworkUtils.isWifi(BaseApplication.getInstance())) {
                doInstall(BaseApplication.getInstance(), null);
            }
        }
    }

    /**
     * Picks one of four event names from success (100) and the old-version flag; e.g. code 110
     * with no old version gives video_plugin_install_failed.
     */
    private void reportResult(int result) {
        String eventName;
        if (result == 100) {
            eventName = oldVersionInstalled ? "video_plugin_update_success" : "video_plugin_install_success";
        } else {
            eventName = oldVersionInstalled ? "video_plugin_update_failed" : "video_plugin_install_failed";
        }
        StatisticsReporter.getInstance().record(eventName, String.valueOf(result));
    }

    /**
     * 记录日志上报统计中心统计合并状态信息
     */
    private void recordStat(String name, Object value, boolean upload) {
        // Keeps the first value stored under each name for the attempt. A result entry must be an
        // Integer, and it also reports the event and updates the saved last error. With upload,
        // the collected JSON is sent and a new set starts; e.g. a 101 failure records result 101
        // with upload true, so everything gathered so far goes out in one report.
        if (statsJson == null) {
            statsJson = new JSONObject();
        }
        try {
            if (!statsJson.has(name)) {
                statsJson.put(name, value);
            }
        } catch (JSONException e) {
        }

        if ("result".equals(name)) {
            reportResult((Integer) value);
            saveLastError((Integer) value);
        }

        if (upload) {
            VideoStatsUploader uploader = new VideoStatsUploader();
            uploader.upload("video_plugin", statsJson.toString(), "video_plugin_download");
            statsJson = null;
        }
    }

    /**
     * Removes tabs, carriage returns and newlines but keeps spaces, e.g. "a\tb c\n" becomes "ab
     * c". Null or empty input is returned unchanged.
     */
    private String stripWhitespace(String str) {
        if (!TextUtils.isEmpty(str)) {
            Pattern pattern = Pattern.compile("\t|\r|\n");
            Matcher matcher = pattern.matcher(str);
            String output = matcher.replaceAll("");
            return output;
        } else {
            return str;
        }
    }

    /**
     * On NEON devices, or when the stored SDK version matches the current one, an update is needed
     * only if the last server response has an SO version of 0 or more that is higher than the
     * stored one (default 0). For example, server 3 against stored 1 gives true, and no response
     * gives false. In every other case it returns true.
     */
    public boolean needsUpdate() {
        String sdkVersion = VersionManager.getInstance().getCurrentVersion();
        String cacheVersion = ConfigStore.getInstance().getString("key_video_sdk_version", "");
        if (isNeonCpu() || sdkVersion.equals(cacheVersion)) {
            if (downloadUrlResponse != null && downloadUrlResponse.getSOVersion() >= 0 && (downloadUrlResponse.getSOVersion() > ConfigStore.getInstance().getInt("key_video_so_version", 0))) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * False when disabled; true when the CPU info is empty or contains neon, ignoring case. It
     * reads /proc/cpuinfo afresh on each call, unlike getCpuType; x86 yields Intel and so false.
     */
    private boolean isNeonCpu() {
        if (disabled) {
            return false;
        }
        String buffer[] = {"neon"};
        String str = readCpuInfo();
        if (TextUtils.isEmpty(str)) {
            return true;
        }
            for (int i = 0; i < buffer.length; i++) {
                if (str.toLowerCase().contains(buffer[i])) {
                    return true;
                }
            }
        return false;
    }

    /**
     * True on NEON devices unless saveVersions, after a downloaded install, set
     * key_video_so_using_inside to false.
     */
    public boolean isUsingInsideSo() {
        return isNeonCpu() && ConfigStore.getInstance().getBoolean("key_video_so_using_inside", true);
    }

    /**
     * Acts only on NEON devices. When the SDK version changed, it stores the new one with SO
     * version 1 and marks the built-in library as used. When it is unchanged, it raises a stored
     * SO version below 1 (missing counts as -1) to 1.
     */
    private void updateInsideSdkVersion() {
        if (isNeonCpu()) {
            String sdkVersion = VersionManager.getInstance().getCurrentVersion();
            String lastSdkVersion = ConfigStore.getInstance().getString("key_video_sdk_version", "");
            int soVersion = 1;
            int lastSoVersion = ConfigStore.getInstance().getInt("key_video_so_version", -1);
            String msg = " DBG updateInsideSdkVersionCode sdkVersion:" + sdkVersion + " lastSdkVersion:" + lastSdkVersion + " soVersion:" + soVersion + " lastSoVersion:" + lastSoVersion;
            if (!lastSdkVersion.equals(sdkVersion)) {
                ConfigStore.getInstance().putString("key_video_sdk_version", sdkVersion);
                ConfigStore.getInstance().putInt("key_video_so_version", soVersion);
                ConfigStore.getInstance().putBoolean("key_video_so_using_inside", true);
                ConfigStore.getInstance().commit();
            } else if (soVersion > lastSoVersion) {
                ConfigStore.getInstance().putInt("key_video_so_version", soVersion);
                ConfigStore.getInstance().putBoolean("key_video_so_using_inside", true);
                ConfigStore.getInstance().commit();
            }
        }
    }

    /**
     * Records the versions just installed; a negative SO version from the server leaves the stored
     * one as it is, and the built-in library is marked as not in use.
     */
    private void saveVersions() {
        String sdkVersion = VersionManager.getInstance().getCurrentVersion();
        ConfigStore.getInstance().putString("key_video_sdk_version", sdkVersion);
        if (downloadUrlResponse != null && downloadUrlResponse.getSOVersion() >= 0) {
            ConfigStore.getInstance().putInt("key_video_so_version", downloadUrlResponse.getSOVersion());
        }
        ConfigStore.getInstance().putBoolean("key_video_so_using_inside", false);
        ConfigStore.getInstance().commit();
    }

    /**
     * Computes readiness once through isPluginInstalled and caches it in cacheState until
     * resetCache; cacheState is volatile, so other threads see the cached value.
     */
    public boolean isPluginReady(Context context) {
        // 先判断该变量是否已经初始化
        if (cacheState == CACHE_STATE_UNKNOW) {
            cacheState = isPluginInstalled(context) ? CACHE_STATE_LOADED : CACHE_STATE_UNLOADED;
        }

        return CACHE_STATE_LOADED == cacheState;
    }

    private void resetCache() {
        cacheState = CACHE_STATE_UNKNOW;
    }

    /**
     * Creates a new single-thread executor when none exists or a finished install task shut the
     * last one down. The check, the creation and the submit all run under executorLock, the same
     * lock the task's shutdown takes.
     */
    private void execute(Runnable task) {
        synchronized (executorLock) {
            if (executor == null || executor.isShutdown()) {
                executor = Executors.newSingleThreadExecutor();
            }
            executor.execute(task);
        }

    }

    private int getDownloadTimes() {
        return ConfigStore2.getInstance().getInt("key_download_times", 0);
    }

    /**
     * true resets the counter to 0; false adds one to the stored count (0 when missing), e.g. 2
     * becomes 3.
     */
    private void updateDownloadTimes(boolean resetTimes) {
        int times;
        if (resetTimes) {
            times = 0;
        } else {
            times = getDownloadTimes() + 1;
        }

        ConfigStore2.getInstance().putInt("key_download_times", times);
        ConfigStore2.getInstance().commit();
    }

    /**
     * Stores the new code whenever the saved error is 100, the default. When a different error is
     * saved, a repeat of it or a 104 or 109 leaves it in place, while any other code, including
     * 100, replaces it. For example, saved 110 followed by 104 keeps 110.
     */
    private void saveLastError(int error) {
        int lastError = ConfigStore2.getInstance().getInt("key_last_error", 100);
        if (lastError != 100) {
            if (error == lastError || !(error != 109 && error != 104)) {
                return;
            }
        }

        ConfigStore2.getInstance().putInt("key_last_error", error);
        ConfigStore2.getInstance().commit();
    }

    /**
     * Ignored unless an install is running; null and duplicate receivers are skipped.
     */
    public void addReceiver(ResultReceiver receiver) {
        if (!installing) {
            return;
        }

        if (receivers == null) {
            receivers = new Vector<ResultReceiver>();
        }

        synchronized (receivers) {
            if (receiver != null && !receivers.contains(receiver)) {
                receivers.add(receiver);
            }
        }
    }

    public void removeReceiver(ResultReceiver receiver) {
        if (receivers == null) {
            return;
        }
        synchronized (receivers) {
            if (receiver != null && receivers.contains(receiver)) {
                receivers.remove(receiver);
            }
        }
    }

    public void clearReceivers() {
        if (receivers == null) {
            return;
        }
        synchronized (receivers) {
            receivers.clear();
        }
    }


    /**
     * Sends code 0 (RECEIVER_CODE_UPGRADE_CHECK) with the upgrade flag to each receiver, newest
     * first, then forgets them all.
     */
    private void notifyInstallFinish(boolean isUpgrade) {
        if (receivers != null) {

            synchronized (receivers) {
                final int size = receivers.size();
                String msg = "sendInstallFinishToReceivers " + size;
                for (int i = size - 1; i >= 0; i--) {
                    ResultReceiver receiver = receivers.get(i);

                    sendStateToReceiver(receiver, 0, new VideoPluginInstallState(0, isUpgrade));
                }
                receivers.clear();
            }
        }
    }

    /**
     * Clears installing and broadcasts the failure. It then sends RECEIVER_CODE_ERROR with the
     * code and flags to every receiver and empties the list, so a receiver hears one final
     * outcome.
     */
    private void notifyInstallFailed(int errorCode, boolean isNetworkError, boolean isUpgrade) {
        installing = false;
        sendBroadcast2(VideoPluginInstaller.ACTION_PLUGIN_VIDEO_DOWNLOAD_FAILED, 0, isNetworkError);
        if (receivers != null) {

            synchronized (receivers) {
                final int size = receivers.size();
                for (int i = size - 1; i >= 0; i--) {
                    ResultReceiver receiver = receivers.get(i);
                    sendStateToReceiver(receiver, RECEIVER_CODE_ERROR, new VideoPluginInstallState(RECEIVER_CODE_ERROR, errorCode, isNetworkError, isUpgrade));
                }
                receivers.clear();
            }
        }
    }

    /**
     * Local broadcast only; network errors add 300 as EXTRA_PLUGIN_VIDEO_ERROR, and the
     * notification flag and progress go into every intent.
     */
    void sendBroadcast2(String action, int progress, boolean isNetworkError) {
        Intent intent = new Intent(action);
        if (isNetworkError) {
            intent = intent.putExtra(VideoPluginInstaller.EXTRA_PLUGIN_VIDEO_ERROR, 300);
        }

        intent.putExtra(VideoPluginInstaller.EXTRA_SHOW_NOTIFICATION, showNotification);
        intent.putExtra(EXTRA_PLUGIN_VIDEO_UPDATE_DOWNLOAD_PROGRESS, progress);
        LocalBroadcastManager.getInstance(BaseApplication.getInstance()).sendBroadcast(intent);
    }

    /**
     * Sends a bare state code with a null state parcel; receivers stay registered afterwards.
     */
    private void notifyState(int state) {
        if (receivers != null) {

            synchronized (receivers) {
                final int size = receivers.size();
                for (int i = size - 1; i >= 0; i--) {
                    ResultReceiver resultReceiver = receivers.get(i);
                    sendStateToReceiver(resultReceiver, state, null);
                }
            }
        }
    }

    /**
     * Sends RECEIVER_CODE_PROGRESS with the progress value to every registered receiver, newest
     * first.
     */
    final void notifyProgress(int progress) {
        if (receivers != null) {
            synchronized (receivers) {
                final int size = receivers.size();
                for (int i = size - 1; i >= 0; i--) {
                    ResultReceiver receiver = receivers.get(i);
                    sendStateToReceiver(receiver, RECEIVER_CODE_PROGRESS, new VideoPluginInstallState(RECEIVER_CODE_PROGRESS, progress));
                }
            }
        }
    }


    /**
     * Null receivers are skipped; receiverState may be null, and VideoPluginResultReceiver then
     * uses an empty state.
     */
    private void sendStateToReceiver(ResultReceiver resultReceiver, int state, VideoPluginInstallState receiverState) {
        if (null == resultReceiver) {
            return;
        }
        String msg = " VP DBG sendInstallStateToReceiver resultReceiver:" + resultReceiver.hashCode() + "  resultCode:" + state + "  state:" + receiverState;
        Bundle extras = new Bundle();
        extras.putParcelable(EXTRA_VIDEO_PLUGIN_INSTALL_RECEIVER_STATE, receiverState);
        resultReceiver.send(state, extras);
    }

}
