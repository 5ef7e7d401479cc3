/*
 * Callback that receives the player and an int when a backup file finishes.
 */
package com.baidu.cyberplayer.core;

public interface BackupFileListener {
    public abstract void onBackupFileFinish(CyberPlayerCore dcplayer, int i);
}
