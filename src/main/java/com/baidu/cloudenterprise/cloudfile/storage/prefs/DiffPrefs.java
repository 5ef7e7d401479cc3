/*
 * Keeps incremental-sync bookkeeping in the ConfigStore2 singleton under fixed keys: the last
 * listed path and time, the last diff time, a diff result flag and a diff cursor string. Every
 * setter commits right after writing, and the getters read straight from the store.
 */
package com.baidu.cloudenterprise.cloudfile.storage.prefs;

import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;

public class DiffPrefs {
    public static String getLastListPath() {
        return ConfigStore2.getInstance().getString("last_list_path");
    }
    public static long getLastListTime() {
        return ConfigStore2.getInstance().getLong("last_list_time");
    }
    /**
     * Writes the time and the path together before a single commit, so the pair is stored as a
     * unit.
     */
    public static void setLastList(String path, long time) {
        ConfigStore2.getInstance().putLong("last_list_time", time);
        ConfigStore2.getInstance().putString("last_list_path", path);
        ConfigStore2.getInstance().commit();
    }

    public static void setLastDiffTime(long time){
        ConfigStore2.getInstance().putLong("last_diff_time",time);
        ConfigStore2.getInstance().commit();
    }
    public static long getLastDiffTime(){
        return ConfigStore2.getInstance().getLong("last_diff_time");
    }

    /**
     * Reads false when the flag was never written.
     */
    public static boolean isDiffResult() {
        return ConfigStore2.getInstance().getBoolean("diff_result",false);
    }

    /**
     * Returns null when the key has never been written.
     */
    public static String getDiffCursor() {
        return ConfigStore2.getInstance().getString("diff_cursor",null);
    }

    public static void setDiffResult(boolean result){
        ConfigStore2.getInstance().putBoolean("diff_result",result);
        ConfigStore2.getInstance().commit();
    }

    public static void setDiffCursor(String cursor){
        ConfigStore2.getInstance().putString("diff_cursor",cursor);
        ConfigStore2.getInstance().commit();
    }

    /**
     * Resets the flag to false and stores the text "null" as the cursor, both in one commit.
     */
    public static void clearDiff() {
        ConfigStore2.getInstance().putBoolean("diff_result",false);
        ConfigStore2.getInstance().putString("diff_cursor","null");
        ConfigStore2.getInstance().commit();
    }

}
