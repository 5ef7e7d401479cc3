/*
 * Runnable that drops its thread to the lowest priority and then flushes the given
 * PreferenceStore.
 */
package com.baidu.cloudenterprise.kernel.storage.config;

import android.os.Process;

class CommitRunnable implements Runnable {

	final PreferenceStore store;
	
	CommitRunnable(PreferenceStore store) {
		this.store = store;
	}
	
	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
		store.flush();
	}

}
