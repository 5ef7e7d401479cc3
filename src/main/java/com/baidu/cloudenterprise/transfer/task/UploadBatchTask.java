/*
 * Runs one upload batch on a background thread: it looks up cloud file details for the batch's
 * remote paths, then asks the processor factory to create and run one upload processor per
 * local/remote pair. It holds the UploadTaskProvider lock for the whole batch. Batches of more
 * than 10 items are written inside provider transactions, which are committed and announced
 * through the owning UploadTaskManager at intervals. A swallowed exception is reported to the
 * optional receiver as a failure, and a 102 message is broadcast whether the batch succeeded or
 * failed.
 */
package com.baidu.cloudenterprise.transfer.task;

import android.os.SystemClock;
import android.util.Pair;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.base.utils.MessageDispatcher;
import com.baidu.cloudenterprise.transfer.storage.db.upload.UploadTaskProvider;

import java.util.ArrayList;
import java.util.HashMap;

class UploadBatchTask implements Runnable {
    final ArrayList serverPaths;
    /**
     * Raw list whose elements are cast to Pair<String, String> of (local path, remote path); the
     * remote path is the key into the cloud file info map.
     */
    final ArrayList localRemotePairs;
    final TaskResultReceiver resultReceiver;
    final UploadTaskManager owner;
    final IUploadProcessorFactory processorFactory;
    final long ownerUk;

    UploadBatchTask(UploadTaskManager owner, ArrayList serverPaths, long ownerUk, ArrayList localRemotePairs, IUploadProcessorFactory processorFactory, TaskResultReceiver resultReceiver) {
        this.owner = owner;
        this.serverPaths = serverPaths;
        this.ownerUk = ownerUk;
        this.localRemotePairs = localRemotePairs;
        this.processorFactory = processorFactory;
        this.resultReceiver = resultReceiver;
    }

    @Override
    public void run() {
        long st = System.currentTimeMillis();
        // get remote file infos from cloud file table
        HashMap<String, TaskFileInfo> uploadInfoMap = this.owner.queryRemoteFileInfos(BaseApplication.getContext(), serverPaths, ownerUk);
        // all holds the number of items not yet finished, counting the current one, so the re-open
        // check below sees how much work is left.
        int all = localRemotePairs.size();
        int count = 0, index = 0;
        synchronized (UploadTaskProvider.getLock()) {
            if (all > 10) {
                // insert many tasks inside one transaction
                UploadTaskProvider.beginTransaction();
            }
            boolean success = false;
            try {
                for (Object pair0 : localRemotePairs) {
                    Pair<String, String> pair = (Pair<String, String>) pair0;
                    TaskFileInfo uploadFileInfo = null;
                    if (uploadInfoMap != null) {
                        uploadFileInfo = uploadInfoMap.get(pair.second);
                    }
                    // The last argument is true only while no transaction is open, e.g. for every
                    // item of a batch of 10 or fewer.
                    processorFactory.createUploadProcessor(
                            pair.first, pair.second, ownerUk,
                            uploadFileInfo, !UploadTaskProvider.inTransaction2()).process();
                    // count is read before it is incremented, so the first commit happens on the
                    // 52nd item and later ones every 51 items after that.
                    if (count > 50 && UploadTaskProvider.inTransaction2()) {
                        // periodically commit and notify
                        count = 0;
                        UploadTaskProvider.commitTransaction();
                        // index starts at 0, so only the second commit passes true and refreshes
                        // the scheduler list.
                        owner.notifyTaskChanged(index++ == 1);
                        // When 10 or fewer items remain, no new transaction is opened and the rest
                        // are processed outside one.
                        if (all > 10) {
                            // Waits 500 ms after the first commit and 100 ms after later ones,
                            // while still holding the provider lock.
                            SystemClock.sleep((index == 1 ? 5 : 1) * 100);
                            UploadTaskProvider.beginTransaction();
                        }
                    }
                    count++;
                    all--;
                }
                success = true;
            } catch (Exception e) {
                //do nothing
            } finally {
                // Commits any open transaction. A swallowed exception is reported as a failure.
                if (UploadTaskProvider.inTransaction2()) {
                    UploadTaskProvider.commitTransaction();
                    owner.notifyTaskChanged(true);
                }
                if (this.resultReceiver != null) {
                    if (success) {
                        this.resultReceiver.notifySuccess();
                    } else {
                        this.resultReceiver.notifyFailure();
                    }
                }
                // Broadcast after the receiver callback on both the success and failure paths.
                MessageDispatcher.broadcastMessage(102, -1, -1, null);
            }

            String s = "asyncProcessUploadFile  cost = "
                    + (System.currentTimeMillis() - st);
        }
    }
}
