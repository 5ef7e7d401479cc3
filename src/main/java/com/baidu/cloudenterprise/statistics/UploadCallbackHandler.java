/*
 * Applies upload outcomes to a StatisticsUploader: it sets the uploader's uploading flag and
 * writes the result under configKey in ConfigStore2. On success it removes the sent cache file
 * under the uploader's lock and moves any copy file of unsent lines into its place.
 */
package com.baidu.cloudenterprise.statistics;

import com.baidu.cloudenterprise.kernel.debug.LogConfig;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;

import java.io.File;

class UploadCallbackHandler implements UploadCallback {
	final StatisticsUploader owner;

	UploadCallbackHandler(StatisticsUploader owner) {
		this.owner = owner;
	}

	@Override
	public void onStart() {
		owner.uploading = true;
	}

	@Override
	public void onSuccess() {
		synchronized (owner.lock) {
			File file = new File(owner.cacheFilePath);
			if (file != null && file.exists()) {
				if (owner.mergeOnUpload && LogConfig.isEnabled()) {
					// Passing the cache path appends the sent data to the file in the default
					// directory before the cache is deleted.
					owner.appendToCache(owner.cacheFilePath);
				}
				file.delete();
				File copy = new File(owner.tempFilePath);
				if(copy.exists()) {
					copy.renameTo(file);
				}
			}
		}

		ConfigStore2.getInstance().putBoolean(owner.configKey, true);
		ConfigStore2.getInstance().commit();
		owner.uploading = false;
	}

	@Override
	public void onFailure() {
		ConfigStore2.getInstance().putBoolean(owner.configKey, false);
		ConfigStore2.getInstance().commit();
		owner.uploading = false;
	}
}
