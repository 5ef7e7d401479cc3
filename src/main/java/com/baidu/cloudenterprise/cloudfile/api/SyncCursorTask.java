/*
 * Fetches one page of server-side file changes from the diff cursor saved in DiffPrefs and chains
 * further pages. doWork reads the cursor, calls refreshUserInfo, then fetchCursorStatus, which
 * calls getDiff, saves the new cursor and returns 0 when more changes remain, 1 when done and -1
 * when skipped or failed. On 0 it resubmits a new job through FileTaskDispatcher.startSync with
 * the same receiver unless cancelled. Results 1 and -1 become receiver codes 1 and 2.
 */
package com.baidu.cloudenterprise.cloudfile.api;

import android.os.Bundle;
import android.util.Pair;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.api.AbstractCloudJob;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.cloudfile.storage.prefs.DiffPrefs;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.json.JSONException;

class SyncCursorTask extends AbstractCloudJob {

    public SyncCursorTask(ApiParams params) {
        super(params);
    }

    @Override
    protected void doWork() {
        String cursor = DiffPrefs.getDiffCursor();
        try {
            refreshUserInfo();
            int ret = fetchCursorStatus(cursor);
            String log = "diff result " + ret + " " + receiver;
            // 0 means the server has more changes to fetch
            if (ret == 0 && !isCancelled()) {
                // A new job per page, passed this receiver so the final code 1 or 2 reaches the
                // original caller. A cancelled job with ret 0 sends nothing, since neither branch
                // below matches 0.
                FileTaskDispatcher.startSync(new ApiParams(context, this.receiver));
            } else if (receiver != null) {
                if (ret == 1) {
                    receiver.send(1, Bundle.EMPTY);
                } else if (ret == -1) {
                    receiver.send(2, Bundle.EMPTY);
                }
            }
        } catch (RemoteException e) {
            ResultUtils.sendRemoteError(e, receiver);
        } catch (IOException e) {
            ResultUtils.sendNetworkError(receiver);
        }
    }

    int fetchCursorStatus(String cursor) throws RemoteException, IOException {
        // -1 is returned when the account check fails or a key-store, TLS or JSON exception
        // occurs.
        int result = -1;
        if (bduss == null || !bduss.equals(AccountManager.getInstance().getUserName())) {
            return result;
        }
        try {
            CloudFileApi fileApi = new CloudFileApi(bduss, uid, stoken);
            Pair<String, Boolean> diffRet = fileApi.getDiff(cursor);
            // The cursor is saved before hasMore is read, so the chained job resumes from the new
            // position.
            DiffPrefs.setDiffCursor(diffRet.first);
            String log = "cursor,hasMore:" + diffRet.first + "," + diffRet.second;
            // hasMore true gives 0; false gives 1 and records the diff as complete with the
            // current time, which ThrottledSyncTask reads to decide whether to skip.
            result = diffRet.second ? 0 : 1;
            if (result == 1) {
                DiffPrefs.setDiffResult(true);
                DiffPrefs.setLastDiffTime(System.currentTimeMillis());
            }
        } catch (KeyManagementException | UnrecoverableKeyException
                | NoSuchAlgorithmException | KeyStoreException | JSONException e) {
        }
        return result;
    }
}
