/*
 * Declares the onInstall hook; VideoPluginInstaller implements it to clear plugin files left by an
 * earlier install.
 */
package com.baidu.cloudenterprise.preview.video.plugin;

public interface HandlerVideoPlayerPluginInstall {
    public void onInstall();
}
