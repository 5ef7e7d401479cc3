package com.baidu.cloudenterprise.kernel.storage.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Key/value store behind the config classes: the values live in memory as {@link Properties} and
 * are written as a properties file into the directory the {@link IParameter} names. The file name
 * is the optional prefix (for example an account key) followed by the parameter's file name. The
 * parameter's encryption flag is not applied: the file is always written in plain text.
 */
public class PreferenceStore {

    /**
     * One low-priority thread writes the asynchronous saves of every store, in order.
     */
    private static final ExecutorService COMMIT_EXECUTOR = Executors.newSingleThreadExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "PreferenceStore-commit");
                    thread.setDaemon(true);
                    return thread;
                }
            });

    private final Properties properties = new Properties();

    private final File file;

    /**
     * Serializes writes of this store's file.
     */
    private final Object fileLock = new Object();

    public PreferenceStore(String prefix, IParameter parameter) {
        String name = prefix == null ? parameter.getFileName() : prefix + parameter.getFileName();
        file = new File(parameter.getDirectory(), name);
        readFile();
    }

    private void readFile() {
        if (!file.isFile()) {
            return;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            properties.load(in);
        } catch (IOException e) {
            // An unreadable file leaves the store empty.
        } catch (IllegalArgumentException e) {
            // A malformed escape in the file; whatever was read before it is kept.
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public void put(String key, boolean value) {
        properties.setProperty(key, String.valueOf(value));
    }

    public void put(String key, int value) {
        properties.setProperty(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        properties.setProperty(key, String.valueOf(value));
    }

    /**
     * A null value removes the key, since a properties file cannot hold null.
     */
    public void put(String key, String value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.setProperty(key, value);
        }
    }

    public boolean getBoolean(String key, boolean def) {
        String value = properties.getProperty(key);
        return value == null ? def : Boolean.parseBoolean(value);
    }

    public int getInt(String key, int def) {
        String value = properties.getProperty(key);
        if (value == null) {
            return def;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public long getLong(String key, long def) {
        String value = properties.getProperty(key);
        if (value == null) {
            return def;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public String getString(String key, String def) {
        return properties.getProperty(key, def);
    }

    public boolean contains(String key) {
        return properties.containsKey(key);
    }

    public void remove(String key) {
        properties.remove(key);
    }

    public void clear() {
        properties.clear();
    }

    /**
     * Copies every entry of props into this store, replacing values under the same keys. Nothing
     * is written until the next save or flush.
     */
    public void load(Properties props) {
        properties.putAll(props);
    }

    /**
     * Writes the file now when sync is true; otherwise the write is queued on the commit thread.
     */
    public void save(boolean sync) {
        if (sync) {
            flush();
        } else {
            COMMIT_EXECUTOR.execute(new CommitRunnable(this));
        }
    }

    /**
     * Writes the current entries to the file and returns whether that succeeded.
     */
    public boolean flush() {
        Properties snapshot = new Properties();
        synchronized (properties) {
            snapshot.putAll(properties);
        }
        synchronized (fileLock) {
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                return false;
            }
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                snapshot.store(out, null);
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        return file.getPath();
    }
}
