/*
 * Caches one account's team-admin data in tables reached through a content provider: member and
 * search-member lists, invites, share members, the group tree by path, and a list of selected
 * share targets. Each replace method queues a delete followed by one insert per item and hands the
 * list to applyOperations. applyOperations sends them in a single applyBatch call and turns
 * provider failures into JSONException. The query methods reduce a cursor to a count or a boolean,
 * return 0 or false on a null cursor or any exception, and always close the cursor.
 */
package com.baidu.cloudenterprise.teamadmin.storage.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.baidu.cloudenterprise.cloudfile.api.model.ShareMembersInfo;
import com.baidu.cloudenterprise.cloudfile.api.model.ShareUserItemInfo;
import com.baidu.cloudenterprise.teamadmin.api.model.GroupBean;
import com.baidu.cloudenterprise.teamadmin.api.model.InviteMemberInfo;
import com.baidu.cloudenterprise.teamadmin.api.model.MemberInfo;
import com.baidu.cloudenterprise.teamadmin.api.model.UserBean;

import java.util.ArrayList;

import org.json.JSONException;

public class TeamMemberDb {
    /**
     * Account key fixed at construction; every URI except the close-database one is built from it,
     * so one instance only touches that account's rows.
     */
    private String ownerAccount;

    public TeamMemberDb(String uk) {
        ownerAccount = uk;
    }

    /**
     * 更新成员列表
     * 
     * @throws JSONException
     */
    public void replaceMembers(Context context, ArrayList<MemberInfo> members) throws JSONException {
        // The delete is queued before the inserts, so the batch clears the account's member rows
        // and then writes the new list; an empty list still gives a one-operation batch that
        // leaves the table empty.
        ArrayList<ContentProviderOperation> operationList =
                new ArrayList<ContentProviderOperation>();
        // 清空成员表
        Uri oUri = Members.buildUri(ownerAccount);
        operationList.add(ContentProviderOperation.newDelete(oUri).build());

        for (MemberInfo member : members) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(oUri);
            // Each member becomes one insert with the same seven columns; the name field is stored
            // under the uname column.
            builder.withValue("uk", member.uk);
            builder.withValue("account", member.account);
            builder.withValue("uname", member.name);
            builder.withValue("phone", member.phone);
            builder.withValue("email", member.email);
            builder.withValue("status", member.userStatus);
            builder.withValue("role", member.role);

            operationList.add(builder.build());
        }

        // Provider failures reach the caller as JSONException thrown from applyOperations.
        applyOperations(context, operationList);
    }

    /**
     * 更新某一个成员的信息
     */
    public void updateMember(Context context, Uri updateUri, final MemberInfo info)
            throws JSONException {
        // A null info makes the call a silent no-op.
        if (info != null) {
            ContentValues values = new ContentValues();
            // Only non-empty name, phone and email are written, so blank fields keep their stored
            // values, and no update is sent if all three are blank; for example name "A", phone ""
            // and email null puts only uname.
            boolean isUpdate = false;
            if (!TextUtils.isEmpty(info.name)) {
                values.put("uname", info.name);
                isUpdate = true;
            }
            if (!TextUtils.isEmpty(info.phone)) {
                values.put("phone", info.phone);
                isUpdate = true;
            }
            if (!TextUtils.isEmpty(info.email)) {
                values.put("email", info.email);
                isUpdate = true;
            }
            if (isUpdate) {
                // Rows are matched on uk alone, so every row at the caller-supplied updateUri with
                // that uk gets the new values.
                String where = "uk=" + info.uk;
                context.getContentResolver().update(updateUri, values, where, null);
            }
        }
    }

    /**
     * 更新成员列表
     * 
     * @throws JSONException
     */
    public void replaceMemberListByPath(Context context, ArrayList<MemberInfo> members)
            throws JSONException {
        // Same delete-then-insert rebuild and columns as replaceMembers, but against the
        // SearchMembers URI, built with a false flag, rather than the Members one.
        ArrayList<ContentProviderOperation> operationList =
                new ArrayList<ContentProviderOperation>();
        // 清空成员表
        Uri oUri = SearchMembers.buildUriWithNotify(ownerAccount, false);
        operationList.add(ContentProviderOperation.newDelete(oUri).build());

        for (MemberInfo member : members) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(oUri);
            builder.withValue("uk", member.uk);
            builder.withValue("account", member.account);
            builder.withValue("uname", member.name);
            builder.withValue("phone", member.phone);
            builder.withValue("email", member.email);
            builder.withValue("status", member.userStatus);
            builder.withValue("role", member.role);

            operationList.add(builder.build());
        }
        applyOperations(context, operationList);
    }

    /**
     * 更新邀请列表
     * 
     * @throws JSONException
     */
    public void replaceInvites(Context context, ArrayList<InviteMemberInfo> invitees)
            throws JSONException {
        // Rebuilds the invite rows: one delete of all rows, then one insert per invite carrying
        // its ids, names, reason, contact fields, status and both timestamps.
        ArrayList<ContentProviderOperation> operationList =
                new ArrayList<ContentProviderOperation>();
        // 清空邀请表
        Uri oUri = Invitees.buildUri(ownerAccount);
        operationList.add(ContentProviderOperation.newDelete(oUri).build());

        for (InviteMemberInfo invite : invitees) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(oUri);
            builder.withValue("member_id", invite.memberId);
            builder.withValue("cid", invite.cloudId);
            builder.withValue("email", invite.email);
            builder.withValue("passport_uname", invite.passportUname);
            builder.withValue("enterprise_uname", invite.enterpriseUname);
            builder.withValue("reason", invite.reason);
            builder.withValue("phone", invite.phone);
            builder.withValue("status", invite.status);
            builder.withValue("ctime", invite.createTime);
            builder.withValue("mtime", invite.modifyTime);
            operationList.add(builder.build());
        }
        applyOperations(context, operationList);
    }

    /**
     * 更新用户列表
     * 
     * @throws JSONException
     */
    public void replaceShareMembers(Context context, ArrayList<ShareMembersInfo> shareMembers)
            throws JSONException {
        ArrayList<ContentProviderOperation> operationList =
                new ArrayList<ContentProviderOperation>();
        // 清空分享列表数据库
        Uri uri = ShareMembers.buildUri(ownerAccount);
        operationList.add(ContentProviderOperation.newDelete(uri).build());

        for (ShareMembersInfo shareMember : shareMembers) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(uri);
            // A non-null mGid marks a group, stored with type 1 and its member count; otherwise an
            // entry with mUK is stored as a user with type 0 and count 0. gid_uk holds whichever
            // id applies, so groups and users share one table.
            if (shareMember.mGid != null) {
                builder.withValue("gid_uk", shareMember.mGid);
                builder.withValue("name", shareMember.mGroupName);
                builder.withValue("mtime", shareMember.mModifyTime);
                builder.withValue("share_oper", shareMember.oper);
                builder.withValue("type", 1);
                builder.withValue("group_member_count",
                        shareMember.mGroupMemberCount);
            } else if (shareMember.mUK != null) {
                builder.withValue("gid_uk", shareMember.mUK);
                builder.withValue("name", shareMember.mUserName);
                builder.withValue("mtime", shareMember.mModifyTime);
                builder.withValue("share_oper", shareMember.oper);
                builder.withValue("type", 0);
                builder.withValue("group_member_count", 0);
            }
            operationList.add(builder.build());
        }
        applyOperations(context, operationList);
    }

    /**
     * 清空用户列表
     */
    public void clearMembers(Context context) {
        // Despite the comment above, this deletes the account's share-member rows, the same URI
        // that replaceShareMembers rebuilds.
        context.getContentResolver().delete(ShareMembers.buildUri(ownerAccount), null, null);
    }

    /**
     * 关闭用户数据库
     */
    public void invalidateMembers(Context context) {
        ContentValues values = new ContentValues();
        // The only value sent is _id set to -1, with no selection, and unlike the other methods
        // the URI is not built from ownerAccount.
        values.put("_id", Integer.valueOf(-1));

        context.getContentResolver().update(CloseDatabase.closeDatabaseUri, values, null, null);
    }

    /**
     * Runs the queued operations in one applyBatch call on the AdminContract authority. It maps
     * RemoteException, SQLiteException and OperationApplicationException to a JSONException
     * carrying the same message, which is why the replace methods declare JSONException.
     */
    private boolean applyOperations(Context context, ArrayList<ContentProviderOperation> mOperations)
            throws JSONException {
        boolean isSuccess = false;
        // An empty list skips the provider call and returns false.
        if (!mOperations.isEmpty()) {
            ContentProviderResult[] results = null;
            try {
                results = context.getContentResolver().applyBatch(AdminContract.AUTHORITY, mOperations);
                // The list is cleared only after applyBatch returns, so when an exception is
                // thrown the caller's operations remain in it.
                mOperations.clear();
            } catch (RemoteException e) {
                throw new JSONException(e.getMessage());
            } catch (SQLiteException sqe) {
                throw new JSONException(sqe.getMessage());
            } catch (OperationApplicationException oae) {
                throw new JSONException(oae.getMessage());
            }

            // Success means the provider returned at least one result; a null or empty array
            // counts as failure.
            if (results == null || results.length == 0) {
                isSuccess = false;
            } else {
                isSuccess = true;
            }
        }

        return isSuccess;
    }

    /**
     * 更新当前路径下的群组和成员数据
     * 
     * @param parentGid
     *            当前群组id
     * @param parentPath
     *            路径
     * @throws JSONException
     */
    public void replaceGroupMembers(Context context,
            ArrayList<GroupBean> groups, ArrayList<UserBean> users, long parentGid,
            String parentPath) throws JSONException {
        ArrayList<ContentProviderOperation> operationList =
                new ArrayList<ContentProviderOperation>();
        // 清空当前路径下的数据
        Uri oDeleteUri = TeamMembers.buildParentPathUriNoNotify(parentPath, ownerAccount);
        // Only rows under parentPath are deleted, so cached rows for other paths in the group tree
        // survive this refresh.
        operationList.add(ContentProviderOperation.newDelete(oDeleteUri).build());

        // 插入当前群组下的群组数据
        Uri oUri = TeamMembers.buildUri(ownerAccount);

        // Group rows take their parent id and path from each GroupBean, while user rows below take
        // parentGid and parentPath from the arguments. Null or empty lists add no inserts, so two
        // groups and three users give a batch of six operations: one delete and five inserts.
        if (null != groups && groups.size() > 0) {
            for (GroupBean groupBean : groups) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(oUri);
                builder.withValue("parent_gid", groupBean.parentId);
                builder.withValue("parent_path", groupBean.parentPath);
                builder.withValue("cid", groupBean.cloudId);
                // type 1 marks a group and type 0 a user, the same encoding used for share members
                // and selected users.
                builder.withValue("type", 1);
                builder.withValue("gid_uk", groupBean.groupId);
                builder.withValue("name", groupBean.groupName);
                builder.withValue("status", groupBean.status);
                builder.withValue("group_member_count_iter", groupBean.memberCountIter);

                operationList.add(builder.build());
            }
        }
        // 插入当前群组下的成员数据
        if (null != users && users.size() > 0) {
            for (UserBean userBean : users) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(oUri);
                builder.withValue("parent_gid", parentGid);
                builder.withValue("parent_path", parentPath);
                builder.withValue("cid", userBean.cloudId);
                builder.withValue("type", 0);
                builder.withValue("gid_uk", userBean.uk);
                builder.withValue("name", userBean.userName);
                builder.withValue("status", userBean.status);
                // A user counts as one member in group_member_count_iter, while a group stores its
                // own memberCountIter.
                builder.withValue("group_member_count_iter", 1);

                operationList.add(builder.build());
            }
        }

        applyOperations(context, operationList);
    }

    /**
     * 查询当前路径下的群组数和成员数
     * 
     * @param parentPath
     *            当前路径
     */
    public int countTeamMembers(Context context, String parentPath) {
        Cursor cursor = null;
        try {
            int membersCount = 0;

            // Counts rows under parentPath by querying only the name column and reading
            // getCount(); groups and users both count, so two groups plus three users gives 5.
            Uri uri = TeamMembers.buildParentPathUri(parentPath, ownerAccount);
            cursor =
                    context.getContentResolver().query(uri, new String[] {
                        "name"
                    }, null, null, null);

            // A null cursor or any exception yields 0, so callers cannot tell a failed query from
            // an empty path.
            if (cursor == null) {
                return 0;
            }
            String message = "queryTeamMembersCount count: " + cursor.getCount();
            membersCount = cursor.getCount();

            return membersCount;
        } catch (Exception ex) {
            ex.getMessage();
            return 0;
        } finally {
            // The finally block closes the cursor on every path, including the early returns.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 往已选择列表插入一条数据
     */
    public void insertShareUser(Context context, ShareUserItemInfo shareUser) {
        ContentValues values = new ContentValues();
        // mId is stored as a Long in gid_uk, and mIsGroup becomes type 1 or 0.
        values.put("gid_uk", Long.valueOf(shareUser.mId));
        values.put("name", shareUser.mName);
        values.put("type", Integer.valueOf(shareUser.mIsGroup ? 1 : 0));

        context.getContentResolver().insert(SelectedMembers.buildUri(ownerAccount), values);
    }

    /**
     * 从已选择列表删除一条数据
     */
    public void deleteShareUser(Context context, long gid) {
        // Removes every selected row whose gid_uk equals the id, group or user alike, because type
        // is not part of the selection.
        context.getContentResolver().delete(SelectedMembers.buildUri(ownerAccount),
                "gid_uk=" + gid, null);
    }

    /**
     * 清空已选择的用户
     */
    public void clearShareUsers(Context context) {
        // Clears all selected rows through the URI built with a false flag, whereas insert and
        // delete use the plain URI.
        context.getContentResolver().delete(SelectedMembers.buildUriWithNotify(ownerAccount, false), null, null);
    }

    /**
     * 已选择的列表是否包含指定的Uk或Gid
     */
    public boolean hasShareUser(Context context, long gid) {
        Cursor cursor = null;
        try {
            boolean hasUser = false;

            Uri uri = SelectedMembers.buildUri(ownerAccount);
            // The id is passed as a bound argument for gid_uk, and any matching row makes the
            // result true; a null cursor or an exception reads as not selected.
            cursor =
                    context.getContentResolver().query(uri,
                            new String[] {
                                "gid_uk"
                            }, "gid_uk=?",
                            new String[] {
                                String.valueOf(gid)
                            }, null);

            if (cursor == null) {
                return false;
            }

            hasUser = cursor.getCount() > 0;

            return hasUser;
        } catch (Exception ex) {
            ex.getMessage();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 分享成员列表是否包含指定操作的Uk或Gid
     */
    public boolean hasShareUserWithOperation(Context context, long gid, int oper) {
        Cursor cursor = null;
        try {
            boolean hasUser = false;

            Uri uri = ShareMembers.buildUri(ownerAccount);
            // Checks the share-member table, not the selected list, and needs both gid_uk and
            // share_oper to match; for example, gid 42 with oper 1 is true only if one row holds
            // both values.
            cursor =
                    context.getContentResolver().query(uri,
                            new String[] {
                                "gid_uk"
                            }, "gid_uk=? AND share_oper=?",
                            new String[] {
                                    String.valueOf(gid),
                                String.valueOf(oper)
                            }, null);

            if (cursor == null) {
                return false;
            }

            hasUser = cursor.getCount() > 0;

            return hasUser;
        } catch (Exception ex) {
            ex.getMessage();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
