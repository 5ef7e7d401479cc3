/*
 * Marks all unread messages of one type as read, first in the local content provider and then on
 * the server. doWork acts only when hasUnreadMessage finds that the newest stored message of that
 * type is unread. That query also fills msgId and msgCtime, which markRemoteRead sends, so the
 * check must run before the remote call. Remote and I/O failures go to the ResultUtils error
 * senders.
 */
package com.baidu.cloudenterprise.message.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.baidu.cloudenterprise.base.api.AbstractCloudJob;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.storage.db.cursor.CursorUtils;
import com.baidu.cloudenterprise.message.storage.db.MessageContract.MessageInfo;
import com.baidu.cloudenterprise.message.storage.db.MessageContract.MessageInfo.MessageInfoQuery;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.json.JSONException;

/**
 * 标记已读任务.
 */
public class MarkReadTask extends AbstractCloudJob {

    /** 消息类型. */
    private int type;

    /**
     * Id of the newest message when it is unread; hasUnreadMessage sets it and markRemoteRead
     * sends it.
     */
    private String msgId;

    /**
     * Creation time of the same message, stored together with msgId.
     */
    private long msgCtime;

    /**
     * 创建任务.
     *
     * @param apiParams 业务参数
     * @param type 需要标记已读的消息的类型
     */
    public MarkReadTask(ApiParams apiParams, int type) {
        super(apiParams);
        this.type = type;
    }

    @Override
    protected void doWork() {
        try {
            // The local update runs before the remote call, so local rows stay marked read even if
            // the server request then throws.
            if (hasUnreadMessage()) {
                markLocalRead();
                markRemoteRead();
            }
        } catch (RemoteException e) {
            ResultUtils.sendRemoteError(e, receiver);
            return;
        } catch (IOException e) {
            ResultUtils.sendNetworkError(receiver);
            return;
        }
    }

    /**
     * 标记本地消息已读.
     */
    public void markLocalRead() {
        // mark read
        ContentValues cv = new ContentValues();
        cv.put("message_is_read", 1);
        Uri uri = MessageInfo.buildUriByType(type, bduss);
        // Only rows whose message_is_read is 0 are set to 1, within the uri built for this type
        // and bduss.
        context.getContentResolver().update(uri, cv, "message_is_read= 0",
                null);
    }

    /**
     * 标记远程消息已读.
     *
     * @return 是否成功
     */
    private boolean markRemoteRead() throws RemoteException, IOException {
        boolean isSuccess = false;
        // Returns false when bduss is null or when a key, algorithm or JSON exception is caught;
        // doWork does not read the result.
        if (bduss != null) {
            try {
                NoticeApi nApi = new NoticeApi(bduss, uid, stoken);
                isSuccess = nApi.markNoticeRead(type, msgId, msgCtime);

            } catch (KeyManagementException | UnrecoverableKeyException | NoSuchAlgorithmException | KeyStoreException | JSONException e) {
                // ignore
            }
        }
        return isSuccess;
    }

    /**
     * 查询是否有未读消息.
     *
     * @return 有未读消息时返回true；否则返回false
     */
    private boolean hasUnreadMessage() {
        Uri uri = MessageInfo.buildUriByType(type, bduss);
        // Sorting by message_ctime descending with limit 1 reads only the newest message, so an
        // older unread message is not seen when the newest one is already read.
        Cursor cursor = context.getContentResolver().query(uri,
                MessageInfoQuery.PROJECTION,
                null, null,
                "message_ctime DESC limit 1");
        try {
            if (CursorUtils.hasRows(cursor)) {
                // An int of 0 at index 3 means unread; indexes 1 and 2 give the id and the time
                // that are sent to the server.
                if (cursor.getInt(3) == 0) {
                    // 有未读消息
                    msgId = cursor.getString(1);
                    msgCtime = cursor.getLong(2);
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            return false;
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return false;
    }
}
