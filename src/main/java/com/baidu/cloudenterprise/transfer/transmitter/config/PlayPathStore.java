package com.baidu.cloudenterprise.transfer.transmitter.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Key-value settings of a video downloaded as playlist segments (its play path, duration and
 * download progress), kept in a properties file in the video's folder. Changes are written by
 * {@link #commit()}.
 */
public class PlayPathStore {

    private final File file;

    private final Properties properties = new Properties();

    /**
     * @param path the settings file; read when it exists
     */
    public PlayPathStore(String path) {
        file = new File(path);
        if (file.isFile()) {
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                properties.load(in);
            } catch (IOException e) {
                e.getMessage();
            } finally {
                close(in);
            }
        }
    }

    public synchronized int getInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(properties.getProperty(key));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public synchronized long getLong(String key, long defaultValue) {
        try {
            return Long.parseLong(properties.getProperty(key));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public synchronized String getString(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public synchronized void putInt(String key, int value) {
        properties.setProperty(key, String.valueOf(value));
    }

    public synchronized void putLong(String key, long value) {
        properties.setProperty(key, String.valueOf(value));
    }

    /**
     * A null value removes the key.
     */
    public synchronized void putString(String key, String value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.setProperty(key, value);
        }
    }

    public synchronized void remove(String key) {
        properties.remove(key);
    }

    /**
     * Writes the settings to the file, making its folder when needed.
     *
     * @return whether they were written
     */
    public synchronized boolean commit() {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            properties.store(out, null);
            return true;
        } catch (IOException e) {
            e.getMessage();
            return false;
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.getMessage();
            }
        }
    }
}
