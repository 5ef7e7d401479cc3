/*
 * Checks the local DAO for one path and, when either of two flags is set, tells the receiver with
 * code 3 that the refresh is dropped. The action string sent is one that isDeleteAction or
 * isListAction recognise, so the receiving side can tell the two cases apart.
 */
package com.baidu.cloudenterprise.cloudfile.api;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileDao;

public class RefreshResultHelper {

    public static boolean isDeleteAction(String action) {

        return "action_delete".equals(action);
    }

    public static boolean isListAction(String action) {
        return "action_list".equals(action);
    }

    /**
     * Returns true whenever either check holds, even with a null receiver. The state check wins:
     * when CloudFileDao.isDirectory(state) holds the action is action_delete, otherwise
     * isDirectoryFlag(refresh) gives action_list. Both true gives action_delete, sent under the
     * RESULT key.
     */
    static boolean sendRefreshResult(Context ctx, ResultReceiver rr, String path,
            CloudFileDao dao) {
        boolean sendTip = false;
        int state = dao.getState(ctx, path);
        int refresh = dao.getRefreshing(ctx, path);

        boolean fileDeleted = CloudFileDao.isDirectory(state);
        boolean filesEmpty = dao.isDirectoryFlag(refresh);
        sendTip = fileDeleted || filesEmpty;
        if (sendTip && null != rr) {
            String action = fileDeleted ? "action_delete" : "action_list";
            Bundle bundle = new Bundle();
            bundle.putString("com.baidu.cloudenterprise.RESULT", action);
            rr.send(3, bundle);
            String log = "正在强刷" + path + ",本次刷新取消";
        }
        return sendTip;
    }
}
