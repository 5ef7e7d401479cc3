/*
 * Defines the storage operations a cloud-file backend must provide for one account: inserting a
 * file row from its server and client times, size, md5, owner uk and share type, renaming a path,
 * storing search results, and three list-based removals. Subclasses get the account name through
 * the constructor and keep it in accountName.
 */
package com.baidu.cloudenterprise.cloudfile.storage.db;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.baidu.cloudenterprise.cloudfile.api.model.SearchFile;

import java.util.List;

import org.json.JSONException;

public abstract class CloudFileOperations {

    /**
     * Set only by the constructor, and nothing here checks it for null or empty.
     */
    protected String accountName;

    public CloudFileOperations(String accountName) {
        this.accountName = accountName;
    }

    public abstract void insertFile(Context context,
                              String fid,
                              String path,
                              long serverCtime,
                              long serverMtime,
                              long clientCtime,
                              long clientMtime,
                              long size,
                              String md5,
                              long uk,
                              int shareType
    ) throws OperationApplicationException, RemoteException;

    public abstract void updateFile(Context context, String fid, String path, String newPath);

    public abstract void insertSearchFiles(Context context, List<SearchFile> items,
                                  boolean isVideoType) throws JSONException;

    /**
     * removeFiles, deleteFiles and purgeFiles have the same signature, so each subclass decides
     * which rows each of them affects.
     */
    public abstract void removeFiles(Context context, List<String> items) throws OperationApplicationException, RemoteException;

    public abstract void deleteFiles(Context context, List<String> items) throws OperationApplicationException, RemoteException;

    public abstract void purgeFiles(Context context, List<String> items) throws OperationApplicationException, RemoteException;
}
