/*
 * Stores share-file and search-result rows through a content provider under
 * ShareFileContract.AUTHORITY, using URIs from ShareFileUris and SearchUris keyed by the
 * accountName inherited from CloudFileOperations. Inserts map a CloudFile's fields to columns in
 * bindCloudFile, and bindShareFile and bindSearchFile add their own columns on top. Deletes and
 * state updates pick rows with a quoted IN list of server paths from buildPathSelection and use
 * owner-scoped URIs built from ownerUk. Most writes go through applyBatch, and an "is_notify"
 * query parameter on the URI controls whether the provider notifies observers.
 */
package com.baidu.cloudenterprise.sharefile.storage.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.cloudfile.api.model.CloudFile;
import com.baidu.cloudenterprise.cloudfile.api.model.SearchFile;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileOperations;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.kernel.util.CollectionUtil;
import com.baidu.cloudenterprise.sharefile.model.ShareFile;
import com.baidu.cloudenterprise.transfer.storage.db.download.DownloadContract;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ShareFileDao extends CloudFileOperations {

    /**
     * 分享文件的所有者 uk
     */
    private long ownerUk;

    public ShareFileDao(String bduss) {
        super(bduss);
    }

    public ShareFileDao(String bduss, long ownerUk) {
        super(bduss);

        this.ownerUk = ownerUk;
    }

    @Override
    public void insertFile(Context context, String serverPath, String file_name, long fid,
            long serverCTime, long serverMTime, long localCTime, long localMTime, String path,
            long ownerUk, int permission) throws OperationApplicationException, RemoteException {
        // Queues the same row for the files table and the directory table and applies both in one
        // applyBatch call, so the provider receives them together.
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>(1);
        //插入文件到分享文件表
        String info = "parentPath:" + path + ", serverPath:" + serverPath + ", fileName:" + file_name;

        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ShareFileUris.filesUri(accountName));
        operationList.add(buildInsertValues(builder, serverPath, file_name, fid, serverCTime, serverMTime, localCTime, localMTime, path, ownerUk, permission));

        //同时向目录表插入
        builder = ContentProviderOperation.newInsert(ShareFileUris.directoryUri(accountName));
        operationList.add(buildInsertValues(builder, serverPath, file_name, fid, serverCTime, serverMTime, localCTime, localMTime, path, ownerUk, permission));

        ContentProviderResult[] results = context.getContentResolver().applyBatch(ShareFileContract.AUTHORITY, operationList);

        if (results != null && results.length == 0) {
        }
    }

    /**
     * Writes fixed values for isdir (1), file_category (6) and file_property (-1), so rows built
     * here are always marked as directories. operator_uk is read from the current account, not
     * taken from a parameter.
     */
    public ContentProviderOperation buildInsertValues(ContentProviderOperation.Builder builder,
            String serverPath, String file_name, long fid, long serverCTime, long serverMTime, long localCTime, long localMTime, String path,
            long ownerUk, int permission) {
        builder
                .withValue("server_path", serverPath)
                .withValue("parent_path", path)
                .withValue("owner_uk", ownerUk)
                .withValue("operator_uk", AccountManager.getInstance().getUk())
                .withValue("file_name", file_name)
                .withValue("isdir", 1)
                .withValue("file_category", 6)
                .withValue("file_property", -1)
                .withValue("server_ctime", serverCTime)
                .withValue("server_mtime", serverMTime)
                .withValue("client_ctime", localCTime)
                .withValue("client_mtime", localMTime)
                .withValue("fid", fid)
                .withValue("permission", permission);

        return builder.build();
    }

    //删除文件,根据boolean来变化notify来源
    public void deleteFile(Context context, String serverPath, long ownerUk, boolean is_emit, boolean is_spread) {
        // The path is normalized before it goes into the URI, so callers may pass paths in any
        // form FileUtils.normalizePath accepts.
        String where = FileUtils.normalizePath(serverPath);

        Uri uri = null;
        // is_spread picks the owner's directory-files URI over the plain owner files URI; both
        // carry the same owner, path and account.
        if (is_spread) {
            uri = ShareFileUris.ownerDirectoryFilesUri(ownerUk, where, accountName);

        } else {
            uri = ShareFileUris.ownerFilesUri(ownerUk, where, accountName);
        }
        // Notification is suppressed only by an explicit is_notify=false; when is_emit is true the
        // URI carries no parameter.
        if (!is_emit) {
            uri = uri.buildUpon()
                    .appendQueryParameter("is_notify", String.valueOf(false)).build();
        }
        context.getContentResolver().delete(uri, null, null);
    }

    /**
     * 插入分享文件列表
     * 
     * @param context
     * @param shareFileList
     * @param publicInsert 是否在 Uri 上附加通知参数
     * @param isDir 是否插入目录表
     */
    public void insertShareFiles(Context context, List<ShareFile> shareFileList, boolean publicInsert, boolean isDir) {
        // Entries with an empty path are skipped, because server_path and parent_path are derived
        // from it. All remaining inserts go into one batch.
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>(shareFileList.size());
        for (ShareFile shareFile : shareFileList) {
            if (TextUtils.isEmpty(shareFile.path)) {
                continue;
            }

            operationList.add(buildShareFileOperation(shareFile, publicInsert, isDir));
        }

        // applyOperations reports every provider failure as JSONException; it is caught here, so
        // the caller gets no error and no result.
        try {
            applyOperations(context, operationList);
        } catch (JSONException e) {
        }
    }

    public ContentProviderOperation buildShareFileOperation(ShareFile shareFile, boolean emitNotify, boolean isDir) {
        Uri uri = null;
        if (isDir) {
            uri = ShareFileUris.directoryUri(accountName);
        } else {
            uri = ShareFileUris.filesUri(accountName);
        }
        // Only a true flag adds is_notify=true. A false flag adds nothing, unlike deleteFile,
        // which adds is_notify=false.
        if (emitNotify) {
            //需要发出Notify时附加参数
            uri = uri.buildUpon()
                    .appendQueryParameter("is_notify", String.valueOf(emitNotify)).build();
        }
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(uri);

        return bindShareFile(shareFile, builder);
    }

    private ContentProviderOperation bindShareFile(ShareFile shareFile, ContentProviderOperation.Builder builder) {
        bindCloudFile(shareFile, builder);

        builder.withValue("permission", shareFile.permission)
                .withValue("is_collect", shareFile.isCollect);

        // Yielding lets the provider pause between operations of a long batch, such as a large
        // share list inserted in one applyBatch call.
        return builder.withYieldAllowed(true).build();
    }

    /**
     * parent_path is derived from path, so the two stay consistent; for example "/a/b.txt" gives
     * FileUtils.getParentPath("/a/b.txt"). isdir is converted through ShareFileContract.from.
     */
    private void bindCloudFile(CloudFile shareFile, ContentProviderOperation.Builder builder) {
        builder
                .withValue("server_path", shareFile.path)
                .withValue("parent_path", FileUtils.getParentPath(shareFile.path))
                .withValue("file_name", shareFile.filename)
                .withValue("isdir", ShareFileContract.from(shareFile.isDir))
                .withValue("file_category", shareFile.category)
                .withValue("file_property", shareFile.property)
                .withValue("server_ctime", shareFile.serverCTime)
                .withValue("server_mtime", shareFile.serverMTime)
                .withValue("client_ctime", shareFile.localCTime)
                .withValue("client_mtime", shareFile.localMTime)
                .withValue("fid", shareFile.id)
                .withValue("share_type", shareFile.shareType)
                .withValue("owner_uk", shareFile.ownerUk)
                .withValue("operator_uk", shareFile.operatorUk)
                .withValue("operator_name", shareFile.operatorName)
                .withValue("file_md5", shareFile.md5)
                .withValue("file_size", shareFile.size)
                .withValue("thumbnail", shareFile.getThumbUrl())
                .withValue("owner_name", shareFile.ownerName);
    }

    private ContentProviderOperation bindSearchFile(SearchFile file, ContentProviderOperation.Builder builder) {
        bindCloudFile(file, builder);

        // Highlight values are written only when they are non-empty, so rows for files without a
        // highlight leave search_name and search_abstract unset.
        if (file.mHighlight != null) {
            if (!TextUtils.isEmpty(file.mHighlight.fileName)) {
                builder.withValue("search_name", file.mHighlight.fileName);
            }
            if (!TextUtils.isEmpty(file.mHighlight.mAbstract)) {
                builder.withValue("search_abstract", file.mHighlight.mAbstract);
            }
        }

        return builder.withYieldAllowed(true).build();
    }

    /**
     * Returns false without calling the resolver when the list is empty. On success it clears the
     * list, so the caller's list is left empty. It returns true only when the provider returns at
     * least one result.
     */
    private boolean applyOperations(Context context,
            ArrayList<ContentProviderOperation> operationList) throws JSONException {
        boolean ret = false;

        if (operationList.isEmpty())
            return ret;

        ContentProviderResult[] results = null;
        try {
            results = context.getContentResolver().applyBatch(ShareFileContract.AUTHORITY, operationList);
            operationList.clear();
        } catch (RemoteException e) {
            // Each of the three checked and SQLite failures is rethrown as JSONException carrying
            // only the message, so the original exception type and stack are lost to callers.
            throw new JSONException(e.getMessage());

        } catch (SQLiteException e) {
            throw new JSONException(e.getMessage());

        } catch (OperationApplicationException e) {
            throw new JSONException(e.getMessage());
        }

        if (results == null || results.length == 0) {
            ret = false;
        } else {
            ret = true;
        }

        return ret;
    }

    /**
     * 构造删除的 operation. 可以单个删除，也可以批量删除
     * 
     * @param data 要删除的文件路径列表
     */
    public ContentProviderOperation buildDeleteOperation(List<String> data) {
        Uri uri = ShareFileUris.ownerFilesUri(ownerUk, accountName);
        String where = buildPathSelection(data);

        // Path values are already quoted into the selection string, so the selection arguments are
        // empty.
        return ContentProviderOperation.newDelete(uri).withSelection(where, new String[] {}).build();
    }

    @Override
    public void deleteFiles(Context context, List<String> data)
            throws OperationApplicationException, RemoteException {
        // The share-file delete and the download cleanup are two applyBatch calls to different
        // authorities, so the first delete stays committed even if the second call throws.
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>(1);
        operationList.add(buildDeleteOperation(data));

        // 删除分享文件表
        context.getContentResolver().applyBatch(ShareFileContract.AUTHORITY, operationList);
        operationList.clear();

        // The download-task delete reuses the same path list but adds an owner_uk filter, so it
        // only removes downloads belonging to this DAO's owner.
        operationList.add(ContentProviderOperation
                .newDelete(DownloadContract.DownloadTaskFiles.getUriForBduss(accountName))
                .withSelection(buildPathSelection(data) + " AND owner_uk=" + ownerUk, new String[] {})
                .build());

        // 同时清理掉下载文件表里面对应文件
        context.getContentResolver().applyBatch(DownloadContract.authority, operationList);
    }

    /**
     * 用于批量更新状态
     */
    private int updateState(Context context, List<String> data, int state)
            throws OperationApplicationException, RemoteException {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>(1);
        // Returns the row count from the single update result, or -1 when the provider returns no
        // results.
        int ret = -1;

        Uri uri = ShareFileUris.ownerFilesUri(ownerUk, accountName);
        String where = buildPathSelection(data);
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(uri);
        operationList.add(builder.withValue("state", state)
                .withSelection(where, new String[] {}).build());

        ContentProviderResult[] results = context.getContentResolver().applyBatch(ShareFileContract.AUTHORITY, operationList);

        if (results.length > 0) {
            ret = results[0].count;
        }

        return ret;
    }

    @Override
    public void purgeFiles(Context context, List<String> data)
            throws OperationApplicationException, RemoteException {
        // purgeFiles writes state 1 and removeFiles writes state 0 to the same owner-scoped path
        // selection.
        updateState(context, data, 1);
    }

    @Override
    public void removeFiles(Context context, List<String> data)
            throws OperationApplicationException, RemoteException {
        updateState(context, data, 0);
    }

    /**
     * 仅适用于本表
     */
    private String buildPathSelection(List<String> path) {
        // Each path is wrapped in single quotes, and any single quote inside it is doubled. For
        // example ["a'b", "c"] gives server_path IN('a''b','c'). An empty list gives server_path
        // IN(), because there is no comma to remove.
        StringBuilder where = new StringBuilder();

        where.append("server_path").append(" IN(");

        for (String server_path : path) {
            where.append("'").append(server_path.replaceAll("'", "''")).append("',");
        }

        // 去掉末尾多余的逗号
        if (where.lastIndexOf(",") != -1) {
            where.deleteCharAt(where.length() - 1);
        }
        where.append(")");

        return where.toString();
    }

    @Override
    public void updateFile(Context context, String server_path, String new_path, String new_filename) {
        ContentValues values = new ContentValues();

        values.put("server_path", new_path);
        values.put("file_name", new_filename);
        // Matches the old path without regard to case (COLLATE NOCASE) and rewrites only
        // server_path and file_name within this owner's rows.
        context.getContentResolver().update(ShareFileUris.ownerFilesUri(ownerUk, accountName),
                values,
                "server_path" + "=? COLLATE NOCASE",
                new String[] {
                    server_path
                });
    }

    @Override
    public void insertSearchFiles(Context context, List<SearchFile> fileList, boolean isReset) throws JSONException {
        Uri uri = SearchUris.searchUri(accountName);
        // The CONFLICT parameter carries SQLiteDatabase.CONFLICT_IGNORE, so inserts that clash
        // with existing rows are skipped instead of failing the batch.
        String conflictClause = "CONFLICT";
        uri = uri.buildUpon()
                .appendQueryParameter(conflictClause, String.valueOf(SQLiteDatabase.CONFLICT_IGNORE)).build();

        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        // With isReset, a delete of every search row is queued first in the same batch, so the old
        // results are gone before the new ones are inserted. With an empty fileList, only that
        // delete runs.
        if (isReset) {
            operationList.add(ContentProviderOperation.newDelete(uri).build());
        }

        if (!CollectionUtil.isEmpty(fileList)) {
            for (SearchFile file : fileList) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(uri);

                if (file.mHighlight != null) {
                    if (!TextUtils.isEmpty(file.mHighlight.fileName)) {
                        builder.withValue("search_name", file.mHighlight.fileName);
                    }
                    if (!TextUtils.isEmpty(file.mHighlight.mAbstract)) {
                        builder.withValue("search_abstract", file.mHighlight.mAbstract);
                    }
                }

                operationList.add(bindSearchFile(file, builder));
            }
        }

        // When there is nothing to apply (no reset and an empty list), applyOperations returns
        // without touching the provider. Failures reach the caller as JSONException.
        applyOperations(context, operationList);
    }

    /**
     * 以 _id 为 -1 更新 CloseDatabaseUris 对应的 Uri
     * @param context
     */
    public void resetAll(Context context) {
        // Sends an update with _id set to -1, no selection and no arguments to
        // CloseDatabaseUris.CLOSE_DATABASE_URI. What that does depends on the provider behind that
        // URI.
        ContentValues values = new ContentValues();
        values.put("_id", -1);

        context.getContentResolver().update(CloseDatabaseUris.CLOSE_DATABASE_URI, values, null, null);
    }
}
