package com.baidu.cyberplayer.utils;

/**
 * Stand-in for the video engine's version holder: one fixed version string, the same in every
 * call, as the plugin installer compares it with the version it stored at install time.
 */
public class VersionManager {

    private static final String CURRENT_VERSION = "1.0.0";
    private static final VersionManager INSTANCE = new VersionManager();

    public VersionManager() {
    }

    public static VersionManager getInstance() {
        return INSTANCE;
    }

    public String getCurrentVersion() {
        return CURRENT_VERSION;
    }
}
