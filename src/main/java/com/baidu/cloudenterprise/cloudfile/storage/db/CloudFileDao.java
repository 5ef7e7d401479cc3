/*
 * Reads and writes the account's cloud file rows, search results, refresh lists, failed-task rows
 * and search histories through the ContentResolver, scoping its URIs with the account name. Bulk
 * writes send one bulkInsert of ContentValues when a probe insert shows the provider accepts it.
 * Otherwise they fall back to ContentProviderOperation batches sent through applyOperations, which
 * rewraps provider failures as JSONException. Several build* methods only return operations and
 * leave batching and applying to the caller. Rows are matched by path either through the SQL IN
 * clause from buildPathInClause or through a case-insensitive server_path selection.
 */
package com.baidu.cloudenterprise.cloudfile.storage.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.cloudfile.api.model.CloudFile;
import com.baidu.cloudenterprise.cloudfile.api.model.FileManagerTaskListInfoResponse;
import com.baidu.cloudenterprise.cloudfile.api.model.SearchFile;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.kernel.storage.db.BulkInsertProbe;
import com.baidu.cloudenterprise.kernel.util.CollectionUtil;
import com.baidu.cloudenterprise.transfer.storage.db.download.DownloadContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

/**
 * CloudFile表相关的数据库操作的Dao类。
 */
public class CloudFileDao extends CloudFileOperations {

  /**
   * accountName is kept by CloudFileOperations; every FileUris, SearchUris and RefreshFilesUris
   * call in this class reads it back from there.
   */
  public CloudFileDao(String accountName) {
    super(accountName);
  }

  /**
   * Adds a single row that is always flagged as a directory (isdir 1), with file_category 6 and
   * file_property -1. The row is owned by ownerUk but gets AccountManager's current nickname as
   * owner_name. Provider errors propagate as the declared exceptions and are not wrapped.
   */
  @Override
  public void insertFile(Context context, final String serverPath,
                         final String name, long fid, long ctime, long mtime,
                         long localCTime, long localMTime,
                         String parentPath, long ownerUk, int shareType)
          throws OperationApplicationException, RemoteException {
    ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>(
            1);
    final String TAG = "parentPath:" + parentPath + ", serverPath:" +
            serverPath + ", fileName:" + name;
    ContentProviderOperation.Builder builder = ContentProviderOperation
            .newInsert(FileUris.buildFilesUri(accountName));
    builder.withValue("server_path", serverPath)
            .withValue("parent_path", parentPath)
            .withValue("owner_uk", ownerUk)
            .withValue("owner_name", AccountManager.getInstance().getNickName())
            .withValue("file_name", name)
            .withValue("isdir", 1)
            .withValue("file_category", 6)
            .withValue("file_property", -1)
            .withValue("server_ctime", ctime)
            .withValue("server_mtime", mtime)
            .withValue("client_ctime", localCTime)
            .withValue("client_mtime", localMTime)
            .withValue("fid", fid);

    list.add(builder.build());

    context.getContentResolver().applyBatch(CloudFileContract.AUTHORITY, list);
  }

  /**
   * Returns true only when a batch was sent and came back with at least one result. Files with an
   * empty path are dropped, so a list of only such files sends nothing and yields false; a
   * provider failure is also swallowed into false.
   */
  public boolean insertCloudFiles(Context context, List<CloudFile> files) {
    ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>(
            files.size());
    for (CloudFile cf : files) {
      if (!TextUtils.isEmpty(cf.path)) {
        list.add(buildInsertOperation(cf, false));
      }
    }
    boolean result = false;
    try {
      result = applyOperations(context, list);
    } catch (JSONException e) {
    }
    return result;
  }

  /**
   * When replaceWhenExist is set, the files URI carries CONFLICT=4. If the probe says the provider
   * rejects bulk inserts, the work falls back to insertCloudFiles, which always builds
   * non-replacing inserts and so does not honour this flag.
   */
  public void bulkInsertCloudFiles(Context context, List<CloudFile> files,
                                   boolean replaceWhenExist) throws JSONException {
    Uri uri = null;
    if (replaceWhenExist) {
      uri = FileUris.buildFilesUri(accountName)
              .buildUpon()
              .appendQueryParameter("CONFLICT",
                      String.valueOf(4)).build();
    } else {
      uri = FileUris.buildFilesUri(accountName);
    }
    // Read once, so every row in the bulk path gets the same owner_name, taken from the account
    // rather than from the file.
    String ownerName = AccountManager.getInstance().getNickName();
    if (canBulkInsert(context, uri)) {
      int rowCounter = 0;
      // Sized for every file, but null or path-less files are skipped, so only the first
      // rowCounter slots are filled and copyOf trims the rest. For example, 5 files with 2 skipped
      // send 3 rows.
      ContentValues[] values = new ContentValues[files.size()];
      for (int i = 0; i < files.size(); i++) {
        CloudFile file = files.get(i);
        if (file == null || TextUtils.isEmpty(file.path)) {
          continue;
        }

        ContentValues value = new ContentValues();
        value.put("fid", file.id);
        value.put("server_path", file.path);
        value.put("file_name", file.filename);
        value.put("isdir", file.isDir);
        value.put("file_category", file.category);
        value.put("file_property", file.property);
        value.put("parent_path",
                FileUtils.getParentPath(file.path));
        // Unlike addFileValues, which leaves file_md5 unset when it is empty, this path always
        // writes the column and uses an empty string for null.
        value.put("file_md5", file.md5 == null ? "" : file.md5);
        value.put("file_size", file.size);
        value.put("server_ctime", file.serverCTime);
        value.put("server_mtime", file.serverMTime);
        value.put("client_ctime", file.localCTime);
        value.put("client_mtime", file.localMTime);
        value.put("share_type", file.shareType);
        value.put("owner_uk", file.ownerUk);
        value.put("owner_name", ownerName);
        value.put("operator_uk", file.operatorUk);
        value.put("operator_name", file.operatorName);

        values[rowCounter] = value;
        rowCounter++;
      }

      // Any failure from the provider, including runtime exceptions, is rethrown as JSONException
      // carrying only the message.
      try {
        context.getContentResolver().bulkInsert(uri, Arrays.copyOf(values, rowCounter));
      } catch (Exception e) {
        throw new JSONException(e.getMessage());
      }
    } else {
      insertCloudFiles(context, files);
    }
  }

  /**
   * Performs a real bulkInsert of BulkInsertProbe's probe rows and returns false only when the
   * provider answers -2; any other count, including 0, counts as supported.
   */
  private boolean canBulkInsert(Context context, Uri uri) {
    int canInsertRows = context.getContentResolver().bulkInsert(uri,
            BulkInsertProbe.buildProbeValues());
    String log = "canInsertRows " + canInsertRows;
    return canInsertRows != -2;
  }

  /**
   * Only builds the delete for the refresh-directory URI of path; the caller must batch and apply
   * it.
   */
  public ContentProviderOperation buildDeleteRefreshOperation(String path) {
    return ContentProviderOperation
            .newDelete(RefreshFilesUris.buildRefreshDirectoryUri(path, accountName)).
                    withYieldAllowed(false).build();
  }

  public ContentProviderOperation buildDeleteFileOperation(String path) {
    return ContentProviderOperation
            .newDelete(FileUris.buildDirectoryFilesUri(path, accountName)).
                    withYieldAllowed(false).build();
  }

  /**
   * replaceWhenExist adds the same CONFLICT=4 query parameter that bulkInsertCloudFiles uses; the
   * column values come from addFileValues.
   */
  public ContentProviderOperation buildInsertOperation(CloudFile cf, boolean replaceWhenExist) {
    ContentProviderOperation.Builder builder = null;
    if (replaceWhenExist) {
      Uri uri = FileUris.buildFilesUri(accountName)
              .buildUpon()
              .appendQueryParameter("CONFLICT",
                      String.valueOf(4)).build();
      builder = ContentProviderOperation.newInsert(uri);
    } else {
      builder = ContentProviderOperation.newInsert(FileUris.buildFilesUri
              (accountName));
    }
    return addFileValues(cf, builder);
  }

  /**
   * Shared by file inserts and search-result inserts. file_md5 is set only when non-empty and
   * file_size only when zero or more, so a negative size leaves that column out of the insert. The
   * yield flag allows the provider to yield the database to other transactions during a long
   * batch.
   */
  private ContentProviderOperation addFileValues(CloudFile cf,
                                                 ContentProviderOperation.Builder builder) {
    builder.withValue("server_path", cf.path)
            .withValue("parent_path",
                    FileUtils.getParentPath(cf.path))
            .withValue("file_name", cf.filename)
            .withValue("isdir",
                    CloudFileContract.isDirectoryType(cf.isDir))
            .withValue("file_category", cf.category)
            .withValue("file_property", cf.property)
            .withValue("server_ctime", cf.serverCTime)
            .withValue("server_mtime", cf.serverMTime)
            .withValue("client_ctime", cf.localCTime)
            .withValue("client_mtime", cf.localMTime)
            .withValue("fid", cf.id)
            .withValue("share_type", cf.shareType)
            .withValue("owner_uk", cf.ownerUk)
            .withValue("owner_name", AccountManager.getInstance().getNickName())
            .withValue("operator_uk", cf.operatorUk)
            .withValue("operator_name", cf.operatorName);
    if (!TextUtils.isEmpty(cf.md5)) {
      builder.withValue("file_md5", cf.md5);
    }
    if (cf.size >= 0) {
      builder.withValue("file_size", cf.size);
    }
    return builder.withYieldAllowed(true).build();
  }

  /**
   * The search URI always carries CONFLICT=4. When clearSearchFiles is set, a delete of that whole
   * URI is placed first, so it runs before the inserts in the same batch. If the flag is off and
   * the list is empty, nothing is sent.
   */
  @Override
  public void insertSearchFiles(Context context,
                                List<SearchFile> searchFiles, boolean clearSearchFiles)
          throws JSONException {

    Uri uri = SearchUris.getSearchUri(accountName).buildUpon()
            .appendQueryParameter("CONFLICT",
                    String.valueOf(4)).build();

    ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
    if (clearSearchFiles) {
      list.add(ContentProviderOperation.newDelete(uri).build());
    }
    if (!CollectionUtil.isEmpty(searchFiles)) {
      for (SearchFile file : searchFiles) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(uri);
        // Highlighted name and abstract are written only when present and non-empty; the common
        // file columns follow.
        if (file.mHighlight != null) {
          if (!TextUtils.isEmpty(file.mHighlight.fileName)) {
            builder.withValue("search_name", file.mHighlight.fileName);
          }
          if (!TextUtils.isEmpty(file.mHighlight.mAbstract)) {
            builder.withValue("search_abstract", file.mHighlight.mAbstract);
          }
        }
        // A SearchFile is passed where a CloudFile is expected, so the common columns come from
        // its CloudFile fields.
        list.add(addFileValues(file, builder));
      }
    }
    applyOperations(context, list);
  }

  /**
   * Refresh rows hold only fid, server_path and parent_path, and fid is stored as its decimal
   * string in both branches. Null or path-less files are skipped, and failures surface as
   * JSONException.
   */
  public void insertRefreshFiles(Context context, List<CloudFile> files)
          throws JSONException {
    Uri uri = RefreshFilesUris.buildRefreshUri(accountName);
    if (canBulkInsert(context, uri)) {

      ContentValues[] values = new ContentValues[files.size()];
      int rowCounter = 0;
      for (int i = 0; i < files.size(); i++) {
        CloudFile payFile = files.get(i);
        if (payFile == null || TextUtils.isEmpty(payFile.path)) {
          continue;
        }

        ContentValues value = new ContentValues();
        value.put("fid", String.valueOf(payFile.id));
        value.put("server_path", payFile.path);
        value.put("parent_path",
                FileUtils.getParentPath(payFile.path));

        values[rowCounter] = value;
        rowCounter++;
      }

      try {
        context.getContentResolver().bulkInsert(uri, Arrays.copyOf(values, rowCounter));
      } catch (Exception e) {
        throw new JSONException(e.getMessage());
      }
    } else {

      ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(
              files.size());
      for (CloudFile kf : files) {
        if (null != kf && !TextUtils.isEmpty(kf.path)) {
          ops.add(buildRefreshInsertOperation(kf.path, String.valueOf(kf.id),
                  FileUtils.getParentPath(kf.path)));
        }
      }

      applyOperations(context, ops);
      ops.clear();
    }
  }

  private ContentProviderOperation buildRefreshInsertOperation(String path,
                                                               String fileId, String parentPath) {
    ContentProviderOperation.Builder builder = ContentProviderOperation
            .newInsert(RefreshFilesUris.buildRefreshUri(accountName));
    builder.withValue("server_path", path)
            .withValue("parent_path",
                    parentPath)
            .withValue("fid", fileId);
    return builder.withYieldAllowed(true).build();
  }

  /**
   * Deletes every row under this account's files URI, with no selection.
   */
  public ContentProviderOperation buildDeleteAllOperation() {
    return ContentProviderOperation.newDelete(FileUris.buildFilesUri(accountName)).build();
  }

  /**
   * Returns the number of deleted history rows from the batch's single result. It returns -1 when
   * the batch fails or returns no results.
   */
  public int clearSearchHistories(Context context) {
    ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(1);
    Uri historiesUri = SearchUris.getSearchHistoriesUri(accountName);
    operations.add(ContentProviderOperation.newDelete(historiesUri).build());
    try {
      ContentProviderResult results[] = context.getContentResolver().applyBatch(CloudFileContract.AUTHORITY, operations);
      if (results.length > 0) {
        return results[0].count;
      }
    } catch (Exception e) {
    }
    return -1;
  }

  /**
   * The id is concatenated into the selection, so id 7 gives _id=7; no selection arguments are
   * used.
   */
  public void deleteSearchHistoryById(Context context, int id) {
    Uri historiesUri = SearchUris.getSearchHistoriesUri(accountName);
    context.getContentResolver().delete(historiesUri, BaseColumns._ID + "=" + id, null);
  }

  /**
   * Returns false without contacting the provider when the list is empty. On success the caller's
   * list is cleared so it can be refilled. RemoteException, SQLiteException and
   * OperationApplicationException become JSONException, and true means at least one result came
   * back.
   */
  private boolean applyOperations(Context context,
                                  ArrayList<ContentProviderOperation> operations) throws JSONException {
    boolean result = false;
    ContentProviderResult[] results = null;
    if (!operations.isEmpty()) {
      try {
        results = context.getContentResolver().applyBatch(CloudFileContract.AUTHORITY,
                operations);
        operations.clear();
      } catch (RemoteException e) {
        throw new JSONException(e.getMessage());
      } catch (SQLiteException e) {
        throw new JSONException(e.getMessage());
      } catch (OperationApplicationException e) {
        throw new JSONException(e.getMessage());
      }

      if (null != results && results.length != 0) {
        result = true;
      }
    }
    return result;
  }

  /**
   * Despite the parameter name, the values are matched against server_path through
   * buildPathInClause. The empty argument array fits a selection that has no placeholders.
   */
  public ContentProviderOperation buildDeleteByPathsOperation(List<String> fileIdList) {
    return ContentProviderOperation.newDelete(FileUris.buildFilesUri(accountName))
            .withSelection(buildPathInClause(fileIdList), new String[]{}).build();
  }

  /**
   * These are two separate batches, so the cloud_files delete is already applied if the
   * download-table delete then fails. Download rows are removed only when their owner_uk equals
   * AccountManager's getUk() value.
   */
  @Override
  public void deleteFiles(Context context, List<String> paths)
          throws OperationApplicationException, RemoteException {
    // One list is reused for both batches.
    ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(1);
    operations.add(this.buildDeleteByPathsOperation(paths));
    context.getContentResolver().applyBatch(CloudFileContract.AUTHORITY,
            operations);

    // Cleared so the files delete is not sent a second time with the download-table batch.
    operations.clear();
    // 删除下载的表中文件
    operations
            .add(ContentProviderOperation
                    .newDelete(
                            DownloadContract.DownloadTaskFiles
                                    .getUriForBduss(accountName))
                    .withSelection(
                            buildPathInClause(paths) + " AND "
                                    + "owner_uk" + "="
                                    + AccountManager
                                    .getInstance().getUk(),
                            new String[]{}).build());
    context.getContentResolver().applyBatch(DownloadContract.authority, operations);
  }

  /**
   * Sets share_type on every row of this account's files URI whose fid matches; the affected count
   * is discarded.
   */
  public void updateShareType(Context context, long fid, int shareType) {
    ContentValues values = new ContentValues();
    values.put("share_type", shareType);
    context.getContentResolver().update(
            FileUris.buildFilesUri(accountName), values, "fid"
                    + "=" + fid, null);
  }

  /**
   * Returns share_type from the first matching row, or 0 when the cursor is null or empty.
   */
  public int getShareType(Context context, long fid) {
    int shareType = 0;
    Cursor cursor = context.getContentResolver().query(
            FileUris.buildFilesUri(accountName),
            new String[]{"share_type"},
            "fid" + "=" + fid, null, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        shareType = cursor.getInt(0);
      }
      cursor.close();
    }
    return shareType;
  }

  /**
   * Applies one update that sets state on all rows whose server_path is in the list. It returns
   * the count from the batch's single result, or -1 if there is none. An empty list produces the
   * clause server_path IN().
   */
  private int updateState(Context context, List<String> serverPathList, int state)
          throws OperationApplicationException, RemoteException {
    ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>(
            1);
    list.add(ContentProviderOperation
            .newUpdate(FileUris.buildFilesUri(accountName))
            .withValue("state", state)
            .withSelection(buildPathInClause(serverPathList), new String[]{}).build());
    ContentProviderResult[] results = context.getContentResolver().applyBatch(
            CloudFileContract.AUTHORITY, list);
    if (results.length > 0) {
      return results[0].count;
    }
    return -1;
  }

  /**
   * Updates the rows behind the refresh-state URI for parentPath, with no extra selection;
   * getRefreshing reads the flag back with getInt.
   */
  private int updateRefreshing(Context context, String parentPath,
                               boolean isRefreshing) {
    final ContentValues values = new ContentValues();
    values.put("state_is_refreshing", isRefreshing);
    return context.getContentResolver().update(
            RefreshFilesUris.buildRefreshStateUri(parentPath, accountName),
            values, null, null);
  }

  /**
   * Only exactly 1 counts as a directory; any other value, such as 2, gives false. The instance
   * method isDirectoryFlag uses the same test.
   */
  public static boolean isDirectory(int isDir) {
    return 1 == isDir;
  }

  public boolean isDirectoryFlag(int isDir) {
    return 1 == isDir;
  }

  /**
   * Looks up the server-path URI for filePath and reads state from the first row by column name.
   * It returns 0 when there is no cursor or no row, and closes the cursor on both branches.
   */
  public int getState(Context context, String filePath) {
    int state = 0;
    Cursor cursor = context.getContentResolver().query(
            FileUris.buildServerPathUri(filePath, accountName),
            new String[]{"state"}, null, null, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        int idx = cursor.getColumnIndex("state");
        state = cursor.getInt(idx);
        cursor.close();
      } else {
        cursor.close();
      }
    }
    return state;
  }

  /**
   * Same pattern as getState, but against the refresh-state URI; 0 is also returned when no row
   * exists.
   */
  public int getRefreshing(Context context, String parentPath) {
    int state = 0;
    Cursor cursor = context.getContentResolver().query(
            RefreshFilesUris.buildRefreshStateUri(parentPath, accountName),
            new String[]{"state_is_refreshing"}, null, null,
            null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        int idx = cursor
                .getColumnIndex("state_is_refreshing");
        state = cursor.getInt(idx);
        cursor.close();
      } else {
        cursor.close();
      }
    }
    return state;
  }

  /**
   * purgeFiles writes state 1 and removeFiles writes state 0 to the matched rows. removeFiles'
   * list is matched against server_path like any other path list.
   */
  @Override
  public void purgeFiles(Context context, List<String> serverPathList)
          throws OperationApplicationException, RemoteException {
    updateState(context, serverPathList, 1);
  }

  @Override
  public void removeFiles(Context context, List<String> fileIdList) throws OperationApplicationException, RemoteException {
    updateState(context, fileIdList, 0);
  }

  /**
   * startRefreshing and stopRefreshing only toggle state_is_refreshing. stopRefreshing declares
   * batch exceptions but makes a plain update call.
   */
  public void startRefreshing(Context context, String parentPath) {
    updateRefreshing(context, parentPath, true);
  }

  public void stopRefreshing(Context context, String path)
          throws OperationApplicationException, RemoteException {
    updateRefreshing(context, path, false);
  }

  /**
   * Builds server_path IN('a','b') from the list and doubles any single quote, so O'Brien becomes
   * 'O''Brien'. The comma after the last entry is removed; with an empty list there is no comma
   * and the result is server_path IN().
   */
  private String buildPathInClause(List<String> fileIds) {
    StringBuilder selection = new StringBuilder();
    selection.append("server_path").append(" IN(");
    for (String id : fileIds) {
      selection.append("'").append(id.replaceAll("'", "''")).append("',");
    }
    if (selection.lastIndexOf(",") != -1) {
      selection.deleteCharAt(selection.length() - 1);
    }
    selection.append(")");
    return selection.toString();
  }

  /**
   * Matches the old path case-insensitively through COLLATE NOCASE and a bound argument. Only
   * server_path and file_name are rewritten; parent_path is left as it was.
   */
  @Override
  public void updateFile(Context context, String oldPath,
                         String newPath, String newFileName) {
    final ContentValues values = new ContentValues();
    values.put("server_path", newPath);
    values.put("file_name", newFileName);
    context.getContentResolver().update(FileUris.buildFilesUri(accountName), values, "server_path=? COLLATE NOCASE", new String[] {oldPath});
  }

  // 将path对应的文件移动到parentPath目录下
  public ContentProviderOperation buildMoveOperation(String path, String parentPath) {
    // Outside the root the separator is appended first, so parentPath /docs and path /a/b.txt give
    // /docs, the separator, then the file name of path. For / nothing is added, so the root
    // separator is not doubled.
    String toPath = !"/".equals(parentPath) ?
            parentPath + FileUtils.PATH_SEPARATOR : parentPath;
    // 生成新路径
    toPath += FileUtils.getFileName(path);
    // The parent is recomputed from the new path instead of being copied from parentPath.
    String toParentPath = FileUtils.getParentPath(toPath);
    final ContentValues values = new ContentValues();
    values.put("parent_path", toParentPath);
    values.put("server_path", toPath);
    // A moved row has share_type reset to 0, and it is selected by its old path,
    // case-insensitively.
    values.put("share_type", 0);
    return ContentProviderOperation.newUpdate(FileUris.buildFilesUri(accountName)).withValues(values)
            .withSelection("server_path" + "=? COLLATE NOCASE", new String[]{path}).build();
  }

  /**
   * Builds, without applying, an insert into the failed-list URI of the given accountName, which
   * shadows the field. The ctime columns are filled from the from and to meta mtime values, and
   * failed_type is always 2.
   */
  public ContentProviderOperation buildFailedListInsert(String accountName, long taskId,
                                                        FileManagerTaskListInfoResponse failedListBean) {
    ContentValues cv = new ContentValues();
    cv.put("task_id", taskId);
    cv.put("from_file_path", failedListBean.from);
    cv.put("from_owner_uk", failedListBean.fromOwnerUk);
    cv.put("from_file_size",
            failedListBean.fromMeta.size);
    cv.put("from_file_ctime",
            failedListBean.fromMeta.mtime);
    cv.put("from_file_isdir",
            failedListBean.fromMeta.isdir);
    cv.put("to_file_path", failedListBean.to);
    cv.put("to_owner_uk", failedListBean.toOwnerUk);
    cv.put("to_file_size",
            failedListBean.toMeta.size);
    cv.put("to_file_ctime",
            failedListBean.toMeta.mtime);
    cv.put("to_file_isdir",
            failedListBean.toMeta.isdir);
    cv.put("failed_type",
            2);

    return ContentProviderOperation
            .newInsert(FailedListUris.buildFailedListUri(accountName))
            .withValues(cv).build();
  }

  /**
   * Empty text is ignored. search_time is the current wall-clock time in milliseconds, and any
   * insert failure is dropped.
   */
  public void insertSearchHistory(Context context, String nameText) {
    if (!TextUtils.isEmpty(nameText)) {
      try {
        ContentValues values = new ContentValues();
        values.put("search_text", nameText);
        values.put("search_time", System.currentTimeMillis());
        Uri uri = SearchUris.getSearchHistoriesUri(accountName);
        context.getContentResolver().insert(uri, values);
      } catch (Exception e) {
        e.getMessage();
      }
    }
  }

  /**
   * Sends an update carrying _id -1 to DatabaseCloseUris.CLOSE_DATABASE_URI with no selection, and
   * discards the count it returns.
   */
  public void clearSearchFiles(Context context) {
    ContentValues cv = new ContentValues();
    cv.put(BaseColumns._ID, -1);
    context.getContentResolver().update(
            DatabaseCloseUris.CLOSE_DATABASE_URI, cv, null, null);
  }
}
