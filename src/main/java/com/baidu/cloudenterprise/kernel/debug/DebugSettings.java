/*
 * Lazily creates one shared holder. It turns debug mode on only when logging is enabled and a file
 * named cloudenterprisedebugset exists at the external storage root. That file's lines are loaded
 * through SettingsFileReader, and getSetting returns null when no file was loaded.
 */
package com.baidu.cloudenterprise.kernel.debug;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DebugSettings {

    // Singleton
    private static DebugSettings instance = null;

    private boolean debugEnabled;
    private SettingsFileReader settings;

    private DebugSettings() {
        if (LogConfig.isEnabled()) {
            try {
                File file = new File(Environment.getExternalStorageDirectory(), "cloudenterprisedebugset");
                // If reading the file then throws, debugEnabled stays true while settings stays
                // null.
                debugEnabled = file.exists();
                if (debugEnabled) {
                    settings = new SettingsFileReader(this, file);
                }
            } catch (FileNotFoundException e) {
                e.getMessage();
            } catch (IOException e) {
                e.getMessage();
            }
        }
    }

    public static DebugSettings getInstance() {
        if (instance == null) {
            instance = new DebugSettings();
        }
        return instance;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public String getSetting(String key) {
        return settings != null ? settings.get(key) : null;
    }

}
