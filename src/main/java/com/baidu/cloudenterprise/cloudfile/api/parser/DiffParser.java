/*
 * Applies one page of incremental changes from the server to the local file database. The body is
 * parsed with Gson. On a syntax error the raw JSON is checked for an errno so that a server error
 * still surfaces as RemoteException. A reset reply first deletes all local rows and clears the
 * stored diff state. Valid entries are then split into inserts and deletes, each flushed in
 * batches of 400. The last deletes are applied before the last inserts. The returned cursor and
 * hasMore let the caller request the next page. flushFiles and applyOperations share one
 * operations list, which applyOperations empties after each successful batch.
 */
package com.baidu.cloudenterprise.cloudfile.api.parser;

import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.text.TextUtils;
import android.util.Pair;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.cloudfile.api.model.CloudFile;
import com.baidu.cloudenterprise.cloudfile.api.model.DiffResponse;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileContract;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileDao;
import com.baidu.cloudenterprise.cloudfile.storage.prefs.DiffPrefs;
import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 解析Diff文件列表
 */
public class DiffParser implements IApiResultParseable {

    /**
     * Used to build the CloudFileDao that all inserts and deletes go through.
     */
    private final String bduss;

    /**
     * 构造解析Diff文件列表解析类
     * 
     * @param bduss
     *            百度用户信任书
     */
    public DiffParser(String bduss) {
        this.bduss = bduss;
    }

    @Override
    public Object parse(HttpResponseReader reader) throws RemoteException, IOException,
            JSONException {
        return parseResult(reader);
    }

    /**
     * 解析DiffResponse数据
     * 
     * @param reader
     *            数据读取
     * @return pair中的第一个为cursor，第二个为hasmore
     * @throws IOException
     *             IO异常
     * @throws RemoteException
     *             远程异常
     * @throws JSONException
     *             异常处理
     */
    public Pair<String, Boolean> parseResult(HttpResponseReader reader) throws RemoteException,
            IOException, JSONException {

        // Read the result
        DiffResponse diffResponse = null;
        // Declared outside the try so that the syntax-error handler can inspect the raw body.
        String result = null;

        try {
            result = reader.readBody();
            diffResponse = new Gson().fromJson(result, DiffResponse.class);
        } catch (JsonSyntaxException e) {
            // 解析失败时，若返回了错误码则抛出远程异常，否则抛出json异常
            int errno = new JSONObject(result).optInt("errno");
            // optInt returns 0 when errno is absent. A body that is not a JSON object makes the
            // JSONObject constructor throw JSONException itself.
            if (errno != 0) {
                throw new RemoteException(errno, null);
            }
            throw new JSONException(e.getMessage());
        } catch (JsonIOException e) {
            throw new IOException(e.getMessage());
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new JSONException(e.getMessage());
        }

        if (diffResponse == null) {
            throw new JSONException("DiffParser JsonParser is null.");
        }

        if (diffResponse.errno != 0) {
            throw new RemoteException(diffResponse.errno, null);
        }

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        final CloudFileDao cloudFileDao = new CloudFileDao(bduss);
        // A live view of the entries map. Clearing it at the end empties the map inside
        // diffResponse.
        Collection<CloudFile> collection = diffResponse.entries.values();

        // The delete-all operation is applied at once so that it runs before any insert.
        // A reset also clears the stored diff state.
        if (diffResponse.reset == true) {
            operations.add(0, cloudFileDao.buildDeleteAllOperation());
            applyOperations(operations);
            DiffPrefs.clearDiff();
        }

        List<CloudFile> insertFileList = new LinkedList<CloudFile>();
        List<CloudFile> deleteFileList = new LinkedList<CloudFile>();

        int deleteCount = 0;
        int insertCount = 0;
        for (CloudFile file : collection) {
            // Entries with a non-positive id or an empty path are neither inserted nor deleted.
            if (file.id <= 0 || TextUtils.isEmpty(file.path)) {
                continue;
            }
            // Only entries with both isDelete and unList equal to 0 are inserted. Any other entry
            // is removed locally by path.
            if (file.isDelete == 0 && file.unList == 0) {
                insertFileList.add(file);
                insertCount++;
                // The counter is never reset, so every 400th insert triggers a flush. For example,
                // 1000 inserts flush at 400 and 800, and the last 200 are written after the loop.
                if (insertCount % 400 == 0) {
                    flushFiles(operations, cloudFileDao, insertFileList);
                    insertFileList.clear();
                }
            } else {
                deleteFileList.add(file);
                deleteCount++;
                // Deletes are batched the same way, independently of inserts. Batches of the two
                // kinds can therefore run interleaved in the order the entries are visited.
                if (deleteCount % 400 == 0) {
                    removeDeletedPaths(cloudFileDao, deleteFileList);
                    deleteFileList.clear();
                }
            }

        }

        // 删除数据库中已删除或不再列出的文件和文件夹
        removeDeletedPaths(cloudFileDao, deleteFileList);

        // Remaining inserts are written after the remaining deletes. A JSONException from a
        // single-row insert propagates out of parseResult.
        flushFiles(operations, cloudFileDao, insertFileList);
        collection.clear();
        operations.clear();

        // Returns the cursor and hasMore
        return new Pair<String, Boolean>(diffResponse.cursor, diffResponse.hasMore);
    }

    /**
     * 将插入的文件列表存入数据库
     * 
     * @param operations
     *            待执行的数据库操作
     * @param cloudFileDao
     *            执行数据库操作的类
     * @param list
     *            需要插入的文件列表
     * @throws JSONException
     *             执行数据库操作失败
     */
    private void flushFiles(ArrayList<ContentProviderOperation> operations,
            final CloudFileDao cloudFileDao, List<CloudFile> list) throws JSONException {
        // An empty list does nothing. Exactly one file goes through the shared operations list and
        // applyOperations, which can throw JSONException. Larger lists use bulkInsertCloudFiles.
        if (list.size() == 0) {
            return;
        }
        if (list.size() == 1) {
            operations.add(cloudFileDao.buildInsertOperation(list.get(0), false));
            applyOperations(operations);
        } else {
            cloudFileDao.bulkInsertCloudFiles(BaseApplication.getInstance(), list, false);
        }
        list.clear();
    }

    /**
     * 将列表中的文件路径从数据库中删除
     * 
     * @param cloudFileDao
     *            执行数据库操作的类
     * @param list
     *            需要删除文件的列表
     */
    private void removeDeletedPaths(CloudFileDao cloudFileDao, List<CloudFile> list) {
        // An empty list does nothing. Otherwise the paths are collected and removed in one
        // deleteFiles call.
        if (list.size() == 0) {
            return;
        }
        List<String> deletedPaths = new LinkedList<String>();
        for (CloudFile item : list) {
            deletedPaths.add(item.path);
        }
        // Database errors are swallowed, and both lists are still cleared, so failed deletes are
        // not retried by this parser.
        try {
            cloudFileDao.deleteFiles(BaseApplication.getInstance(), deletedPaths);
        } catch (android.os.RemoteException e) {
        } catch (OperationApplicationException e) {
        }
        deletedPaths.clear();
        list.clear();
    }

    /**
     * Applies pending operations in the list
     * 
     * @param operations
     *            The pending operations ArrayList<ContentProviderOperation>
     * @throws JSONException
     *             Exceptions occurred while applying the operations
     */
    private void applyOperations(ArrayList<ContentProviderOperation> operations)
            throws JSONException {
        // An empty list skips the content-provider call.
        if (operations.isEmpty()) {
            return;
        }

        try {
            // The whole list is applied as one batch against CloudFileContract.AUTHORITY. It is
            // cleared only on success, and a failure leaves the operations in place while a
            // JSONException propagates.
            BaseApplication.getInstance().getContentResolver()
                    .applyBatch(CloudFileContract.AUTHORITY, operations);
            operations.clear();
        } catch (android.os.RemoteException e) {
            throw new JSONException(e.getMessage());
        } catch (android.content.OperationApplicationException e) {
            throw new JSONException(e.getMessage());
        }
    }
}
