/*
 * Writes to the message table by building ContentProviderOperation batches on bduss-tagged URIs
 * and applying them through the content resolver under MessageContract.AUTHORITY. saveMessages
 * turns display beans into inserts, optionally preceded by a delete of one type's non-feedback
 * rows. deleteByIds removes rows by message ID, and closeDatabase sends an update that the
 * provider treats as a close request. Batch failures come back as false rather than being thrown.
 */
package com.baidu.cloudenterprise.message.storage.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteException;
import android.os.RemoteException;
import android.text.TextUtils;

import com.baidu.cloudenterprise.kernel.util.CollectionUtil;
import com.baidu.cloudenterprise.message.api.model.MessageShowBean;
import com.baidu.cloudenterprise.message.storage.db.MessageContract.MessageInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;

/**
 * 消息数据库操作类
 * 
 */
public class MessageDbOperations {
    /** 百度账号 **/
    protected String mBduss;

    /**
     * The bduss goes into every URI, and MessageProvider ignores any request whose value differs
     * from the current account's user name.
     */
    public MessageDbOperations(String bduss) {
        mBduss = bduss;
    }

    /**
     * 保存消息，并返回是否成功
     * 
     * @param clear 是否先清空该类型的数据
     */
    public boolean saveMessages(Context context, List<MessageShowBean> beans, boolean clear,
            int msgType) {
        boolean result = false;

        if (!CollectionUtil.isEmpty(beans)) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(beans.size());

            /* 构造保存的消息 */
            for (MessageShowBean bean : beans) {
                // Beans without an ID or content are skipped. If none remain and clear is false,
                // the batch is empty and the result is false.
                if (!TextUtils.isEmpty(bean.mMsgId) && !TextUtils.isEmpty(bean.mNoticeContent)) {
                    // Saved as non-feedback, so a later clearing save of the same type deletes
                    // them.
                    operations.add(buildInsertOperation(bean, false));
                }
            }

            /* 先清除数据库，所以这一条的操作一定要放在构造操作的后面 */
            if (clear) {
                // At index 0 the delete runs first in the batch. Appended last, it would also wipe
                // the fresh inserts, which carry is_feedback=0. A type outside 1 to 3 clears
                // non-feedback rows of every type.
                operations.add(0, buildDeleteByTypeOperation(msgType));
            }

            /* 执行特定操作 */
            try {
                // applyOperations turns every failure into JSONException, which is caught here as
                // false.
                result = applyOperations(context, operations);
            } catch (JSONException e) {
                /* 失败时返回false */
            }
        }
        else {
            result = false;
        }

        return result;
    }

    /**
     * @category 根据消息类型删除非反馈的消息
     * @param msgType 消息类型
     */
    public ContentProviderOperation buildDeleteByTypeOperation(int msgType) {
        /* 只清除非反馈的消息 */
        ContentProviderOperation operation = ContentProviderOperation
                .newDelete(MessageContract.MessageInfo.buildUriByType(msgType, mBduss))
                .withSelection("is_feedback=0", null)
                .build();

        return operation;
    }

    /**
     * @category 根据消息ID批量删除消息
     */
    public boolean deleteByIds(Context context, Collection<String> ids) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(1);
        operations.add(buildDeleteByIdsOperation(ids));

        boolean result = false;
        try {
            result = applyOperations(context, operations);
        } catch (JSONException e) {
            /* 失败时返回false */
        }

        return result;
    }

    /**
     * @category 根据ID批量删除消息
     */
    public ContentProviderOperation buildDeleteByIdsOperation(Collection<String> ids) {
        // Targets the all-messages URI, so the delete spans all types, with one ? per ID bound in
        // iteration order.
        ContentProviderOperation operation = ContentProviderOperation
                .newDelete(MessageInfo.buildMessagesUri(mBduss))
                .withSelection(buildIdInClause(ids), buildIdArgs(ids))
                .build();

        return operation;
    }

    /**
     * @category 构造插入消息的batch操作
     * @param bean 消息对象
     * @param isFeedback 是否是反馈信息，true为反馈
     */
    private ContentProviderOperation buildInsertOperation(MessageShowBean bean, boolean isFeedback) {
        // Always uses the all-messages URI; the message_type value decides which view shows the
        // row. A duplicate message_id is ignored by the table's conflict rule, so the existing row
        // and its read flag stay.
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(MessageContract.MessageInfo.buildMessagesUri(mBduss))
                .withValue("message_id", bean.mMsgId)
                .withValue("message_type", bean.mMsgType)
                .withValue("message_ctime", bean.mMsgCTime)
                .withValue("message_is_read", bean.mIsRead)
                .withValue("notice_title", bean.mNoticeTitle)
                .withValue("notice_content", bean.mNoticeContent)
                .withValue("normal_click_position", bean.mNormalClickPos)
                .withValue("normal_click_length", bean.mNormalClickLen);

        // Both share columns stay NULL unless the path is non-empty and the owner UK is non-zero.
        if (!TextUtils.isEmpty(bean.mPath) && (bean.mOwnerUk != 0)) {
            builder = builder.withValue("share_path", bean.mPath)
                    .withValue("share_owner_uk", bean.mOwnerUk);
        }

        if (!TextUtils.isEmpty(bean.mActionUrl)) {
            builder = builder.withValue("action_url", bean.mActionUrl);
        }

        if (isFeedback) {
            builder = builder.withValue("is_feedback", 1);
        }
        else {
            builder = builder.withValue("is_feedback", 0);
        }

        return builder.build();
    }

    /**
     * 执行批量操作，并抛出异常
     */
    private boolean applyOperations(Context context, ArrayList<ContentProviderOperation> operations) throws JSONException {
        boolean result = false;
        if (!operations.isEmpty()) {
            ContentProviderResult[] results = null;
            try {
                // Any exception, checked or runtime, is rethrown as a JSONException carrying the
                // original message.
                results = context.getContentResolver().applyBatch(MessageContract.AUTHORITY, operations);
                // Only a successful batch clears the caller's list; after a failure the list keeps
                // its operations.
                operations.clear();
            } catch (RemoteException e) {
                throw new JSONException(e.getMessage());
            } catch (SQLiteException e) {
                throw new JSONException(e.getMessage());
            } catch (OperationApplicationException e) {
                throw new JSONException(e.getMessage());
            } catch (Exception e) {
                throw new JSONException(e.getMessage());
            }

            // Returns true when any result came back; per-operation counts and URIs are not
            // checked.
            result = (results != null && results.length != 0);
        }

        return result;
    }

    /**
     * 构造按消息ID删除的条件
     */
    private String buildIdInClause(Collection<String> ids) {
        StringBuilder sb = new StringBuilder();
        // Example: the ids {a, b} give message_id IN (?,?), while empty ids give message_id IN ()
        // because there is no comma to trim.
        sb.append("message_id").append(" IN (");
        for (String id : ids) {
            sb.append("?,");
        }
        // 删除 ,
        if (sb.lastIndexOf(",") != -1) {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(")");

        return sb.toString();
    }

    /**
     * 构造按消息ID删除的条件参数
     */
    private String[] buildIdArgs(Collection<String> ids) {
        String[] args = new String[ids.size()];
        int index = 0;
        for (String id : ids) {
            // Fills in the same iteration order as buildIdInClause, so each ? gets its own ID; a
            // null ID becomes the string null.
            args[index++] = String.valueOf(id);
        }
        return args;
    }

    /**
     * 关闭数据库
     */
    public void closeDatabase(Context context) {
        ContentValues contentValues = new ContentValues();
        // The update goes to close_database, which MessageProvider.isCloseDatabaseUri recognises;
        // this URI has no bduss parameter.
        contentValues.put("_id", -1);
        context.getContentResolver().update(CloseDatabaseUri.CLOSE_DATABASE_URI, contentValues, null, null);
    }
}
