/*
 * Server-provided feature switches, polling times and download limits, kept as a lazily created
 * singleton. The values are parsed by Gson from the string that ServerConfigKey type 1 reads from
 * AppConfig. The field initializers stay in place when that string is empty or parsing throws one
 * of the caught exceptions. applyJson parses into a separate object and copies every field into
 * this one. reload reparses into the existing instance, so getInstance must have run first.
 */
package com.baidu.cloudenterprise.base.storge.config;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

public class ServerFeatureConfig {

    @SerializedName("activation_code_visiable")
    public int activationCodeVisible = -1;
    
    @SerializedName("qr_code_visiable")
    public int qrCodeVisible = -1;

    @SerializedName("support_partnered_device_info")
    public String supportPartneredDeviceInfo;
    
    @SerializedName("support_partnered_device_dialog")
    public String supportPartneredDeviceDialog;
    
    @SerializedName("relate_to_tvbox")
    public int relateToTvbox = 1;
    
    @SerializedName("relate_to_route")
    public int relateToRoute = -1;
    
    @SerializedName("support_partnered_tvbox_info")
    public String supportPartneredTvboxInfo = "目前仅支持小米盒子内测版1.3.46d及以上版本";
    
    @SerializedName("tvbox_dlna_visiable")
    public int tvboxDlnaVisible = 1;
    
    @SerializedName("tvbox_activation_code_visiable")
    public int tvboxActivationCodeVisible = 1;
    
    @SerializedName("tvbox_qr_code_visiable")
    public int tvboxQrCodeVisible = -1;
    
    @SerializedName("support_partnered_route_info")
    public String supportPartneredRouteInfo;
    
    @SerializedName("route_dlna_visiable")
    public int routeDlnaVisible = -1;
    
    @SerializedName("route_activation_code_visiable")
    public int routeActivationCodeVisible = -1;
    
    @SerializedName("route_qr_code_visiable")
    public int routeQrCodeVisible = -1;
    
    @SerializedName("dlna_support_partnered_device_info")
    public String dlnaSupportPartneredDeviceInfo = "目前仅支持小米盒子内测版1.3.46d及以上版本";
    
    @SerializedName("diff_frequency")
    public long diffFrequency;
    
    @SerializedName("list_frequency")
    public long listFrequency;
    
    @SerializedName("google_play_channel")
    public String googlePlayChannel;
    
    @SerializedName("polling_enable")
    public int pollingEnable = 1;
    
    @SerializedName("run_in_back_enable")
    public int runInBackEnable = 0;
    
    @SerializedName("run_in_back_polling_time")
    public long runInBackPollingTime = -1;
    
    @SerializedName("push_polling_time")
    public long pushPollingTime = -1;

    @SerializedName("cloudp2p_push_enable")
    public int cloudp2pPushEnable = 1;

    @SerializedName("filemanager_limit")
    public int filemanagerLimit = 1000;

    @SerializedName("filemanager_vip_limit")
    public int filemanagerVipLimit = 1000;

    @SerializedName("upload_video_stats")
    public int uploadVideoStats = 1;
    
    @SerializedName("tf_value")
    public int tfValue = -1;
    
    @SerializedName("mediaplay_cache")
    public int mediaplayCache = -1;

    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes.
     */
    @SerializedName("limit_download_file_size")
    public long limitDownloadFileSize = 50 * 1024 * 1024;

    @SerializedName("limit_download_threshold")
    public long limitDownloadThreshold = 400;

    @SerializedName("limit_download_percentage")
    public float limitDownloadPercentage = 0.9F;

    @SerializedName("up_download_speed_time")
    public long upDownloadSpeedTime = 120;

    @SerializedName("probationary_begin_guide_percent")
    public int probationaryBeginGuidePercent = 89;
    
    /**
     * Volatile for double-checked locking in getInstance, so a thread that sees it non-null also
     * sees its fields set by the constructor.
     */
    private static volatile ServerFeatureConfig instance = null;

    public static ServerFeatureConfig getInstance() {
        if (null == instance) {
            synchronized (ServerFeatureConfig.class) {
                if (null == instance) {
                    // 1: system_limit
                    instance = new ServerFeatureConfig(ServerConfigKey
                            .getConfigValue(1));
                }
            }
        }
        return instance;
    }
    
    /**
     * Uses the static instance directly, so calling it before getInstance dereferences null.
     */
    public void reload() {
        instance.applyJson(ServerConfigKey
                .getConfigValue(1));
    }
    
    /**
     * An empty or null string skips parsing and leaves every initializer value.
     */
    private ServerFeatureConfig(final String jsonVersionInfo) {
        if (!TextUtils.isEmpty(jsonVersionInfo)) {
            applyJson(jsonVersionInfo);
        }
    }
    
    private void applyJson(final String jsonVersionInfo) {
        try {
            // Parsing into a new object rather than this means a failure before assignment leaves
            // the current fields untouched.
            ServerFeatureConfig config = new Gson().fromJson(jsonVersionInfo, this.getClass());
            // Gson returns null for empty input, in which case nothing is copied.
            if (null != config) {
                activationCodeVisible = config.activationCodeVisible;
                qrCodeVisible = config.qrCodeVisible;
                supportPartneredDeviceInfo = config.supportPartneredDeviceInfo;
                supportPartneredDeviceDialog = config.supportPartneredDeviceDialog;
                relateToTvbox = config.relateToTvbox;
                relateToRoute = config.relateToRoute;
                supportPartneredTvboxInfo = config.supportPartneredTvboxInfo;
                tvboxDlnaVisible = config.tvboxDlnaVisible;
                tvboxActivationCodeVisible = config.tvboxActivationCodeVisible;
                tvboxQrCodeVisible = config.tvboxQrCodeVisible;
                supportPartneredRouteInfo = config.supportPartneredRouteInfo;
                routeDlnaVisible = config.routeDlnaVisible;
                routeActivationCodeVisible = config.routeActivationCodeVisible;
                routeQrCodeVisible = config.routeQrCodeVisible;
                dlnaSupportPartneredDeviceInfo = config.dlnaSupportPartneredDeviceInfo;
                diffFrequency = config.diffFrequency;
                listFrequency = config.listFrequency;
                googlePlayChannel = config.googlePlayChannel;
                pollingEnable = config.pollingEnable;
                runInBackEnable = config.runInBackEnable;
                runInBackPollingTime = config.runInBackPollingTime;
                pushPollingTime = config.pushPollingTime;
                cloudp2pPushEnable = config.cloudp2pPushEnable;
                // Each serialized field is copied. A new field has to be added here too, or reload
                // will never update it.
                filemanagerVipLimit = config.filemanagerVipLimit;
                filemanagerLimit = config.filemanagerLimit;
                uploadVideoStats = config.uploadVideoStats;
                limitDownloadFileSize = config.limitDownloadFileSize;
                limitDownloadThreshold = config.limitDownloadThreshold;
                limitDownloadPercentage = config.limitDownloadPercentage;
                upDownloadSpeedTime = config.upDownloadSpeedTime;
                tfValue = config.tfValue;
                mediaplayCache = config.mediaplayCache;
                probationaryBeginGuidePercent = config.probationaryBeginGuidePercent;
            }
        } catch (JsonSyntaxException e) {
            // Each failure is swallowed, and the fields keep their previous values.
            String errMsg = "init.JsonSyntaxException.e:" + e.getMessage();
        } catch (JsonIOException e) {
            String errMsg = "init.IOException.e:" + e.getMessage();
        } catch (NullPointerException e) {
            String errMsg = "init.NullPointerException.e:" + e.getMessage();
        } catch (JsonParseException e) {
            // JsonSyntaxException and JsonIOException extend JsonParseException, so they have to
            // be caught before it.
            String errMsg = "init.JsonParseException.e:" + e.getMessage();
        } catch (IllegalArgumentException e) {
            String errMsg = "init.IllegalArgumentException.e:" + e.getMessage();
        }
    }
    
}
