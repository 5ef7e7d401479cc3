/*
 * Links the plugin download view to the VideoPluginInstaller singleton through a single result
 * receiver. The receiver is built with a Handler on the thread that constructs the presenter. The
 * view field is package-visible so that receiver can call back into it.
 */
package com.baidu.cloudenterprise.preview.video;

import android.content.Context;
import android.os.Handler;

import com.baidu.cloudenterprise.preview.video.plugin.VideoPluginInstaller;

public class VideoPluginPresenter {
    
    IVideoPluginView view;
    
    private Context context;
    
    private VideoPluginPresenter$InstallVideoPluginResultReceiver resultReceiver =
            new VideoPluginPresenter$InstallVideoPluginResultReceiver(this, new Handler());
    
    public VideoPluginPresenter(Context context, IVideoPluginView view) {
        this.context = context;
        this.view = view;
    }
    
    public void startInstall() {
        // The receiver is passed with the install request, so results reach this presenter's view.
        VideoPluginInstaller.getInstance().install(context, true, resultReceiver);
    }
    
    public void registerResultReceiver() {
        // The same receiver instance is added and removed, so registering and unregistering match.
        VideoPluginInstaller.getInstance().addReceiver(resultReceiver);
    }
    
    public void unregisterResultReceiver() {
        VideoPluginInstaller.getInstance().removeReceiver(resultReceiver);
    }
}
