/*
 * Turns the codes VideoPluginInstaller sends through ResultReceiver into start, error,
 * upgrade-check, progress and finish callbacks. onResult reads the VideoPluginInstallState parcel
 * when the referent is non-null. It uses an empty state when the referent is null or no parcel was
 * sent. Codes without a case, such as 4 and 6 from the installer's notifyState, are dropped.
 */
package com.baidu.cloudenterprise.preview.video.plugin;

import android.os.Bundle;
import android.os.Handler;

import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;
import com.baidu.cloudenterprise.preview.video.plugin.network.model.VideoPluginInstallState;

public abstract class VideoPluginResultReceiver<T> extends WeakRefResultReceiver<T> {

    public VideoPluginResultReceiver(T ref, Handler handler) {
        super(ref, handler);
    }

    @Override
    protected final void onResult(T ref, int resultCode, Bundle resultData) {

        VideoPluginInstallState state = new VideoPluginInstallState();
        if (ref != null) {
            VideoPluginInstallState receiverState = resultData.getParcelable(VideoPluginInstaller.EXTRA_VIDEO_PLUGIN_INSTALL_RECEIVER_STATE);
            if (null != receiverState) {
                state = receiverState;
            }
        }

        switch (resultCode) {
            case VideoPluginInstaller.RECEIVER_CODE_START_INSTALL:
                onStart(ref);
                break;

            // Calls onStart before onError, so a failure also reaches onStart even when no start
            // code was sent.
            case VideoPluginInstaller.RECEIVER_CODE_ERROR:
                onStart(ref);
                onError(ref, state.mErrorCode, state.mIsNetworkError, state.mIsUpgrade);
                break;

            // The installer's success notice uses code 0, so a finished install arrives here with
            // mIsUpgrade taken from the old-version snapshot.
            case VideoPluginInstaller.RECEIVER_CODE_UPGRADE_CHECK:
                onUpgradeCheck(ref, state.mIsUpgrade);
                break;

            case VideoPluginInstaller.RECEIVER_CODE_PROGRESS:
                onProgress(ref,state.mProgress);
                break;

            case VideoPluginInstaller.RECEIVER_CODE_FINISH:
                onFinish();
            default:
                break;
        }
    }

    public void onProgress(T ref,int progress){

    }

    public abstract void onUpgradeCheck(T ref, boolean isUpgrade);
    public void onFinish(){

    }

    public void onStart(T ref){

    }

    public abstract void onError(T ref,int errorCode, boolean isNetworkError, boolean isUpgrade);


}
