/*
 * Records the status of a file-manager operation in ConfigStore2 as a small state machine:
 * markRunning, then markSuccess or markFailed, each committing at once. The getters supply
 * defaults, so an untouched store reads as status "success", type -1, failed type 0 and failed
 * count 0.
 */
package com.baidu.cloudenterprise.cloudfile.storage.prefs;

import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;

public class FileManagerPrefs {

    /**
     * Stores the type alongside "running" so it can still be read if the run never reaches success
     * or failure.
     */
    public void markRunning(int type){
        ConfigStore2.getInstance().putString("file_manager_status","running");
        ConfigStore2.getInstance().putInt("file_manager_type",type);
        ConfigStore2.getInstance().commit();
    }

    /**
     * Removes the type key, so getType falls back to -1, and zeroes the failed type; the failed
     * count keeps its last value.
     */
    public void markSuccess(){
        ConfigStore2.getInstance().putString("file_manager_status","success");
        ConfigStore2.getInstance().remove("file_manager_type");
        ConfigStore2.getInstance().putInt("file_manager_failed_type",0);
        ConfigStore2.getInstance().commit();
    }

    /**
     * Overwrites the stored count with the caller's value instead of adding to it.
     */
    public void markFailed(int failedType,int type,int failedCount){
        ConfigStore2.getInstance().putString("file_manager_status","failed");
        ConfigStore2.getInstance().putInt("file_manager_failed_type",failedType);
        ConfigStore2.getInstance().putInt("file_manager_type",type);
        ConfigStore2.getInstance().putInt("file_manager_failed_count",failedCount);
        ConfigStore2.getInstance().commit();
    }

    public String getStatus(){
        return ConfigStore2.getInstance().getString("file_manager_status", "success");
    }

    public int getFailedType(){
        return ConfigStore2.getInstance().getInt("file_manager_failed_type",0);
    }

    public int getType(){
        return ConfigStore2.getInstance().getInt("file_manager_type",-1);
    }

    public int getFailedCount(){
        return ConfigStore2.getInstance().getInt("file_manager_failed_count",0);
    }

}
