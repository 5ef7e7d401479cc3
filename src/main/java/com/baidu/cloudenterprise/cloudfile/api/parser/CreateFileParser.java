/*
 * Parses the reply to a create request and inserts the new entry into the local database. The
 * response is parsed with Gson, and parse failures are mapped to JSONException or IOException. A
 * non-zero errno throws RemoteException. A reply without a positive fs id or without a path
 * returns null. Otherwise the parent path, the file name and the mtime are derived and written
 * through the DAO for bduss and uid. The response is returned, or null if the database insert
 * fails.
 */
package com.baidu.cloudenterprise.cloudfile.api.parser;

import android.content.OperationApplicationException;
import android.text.TextUtils;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.cloudfile.api.model.CreateFileResponse;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileDaoFactory;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.json.JSONException;

/**
 * 新建文件夹的解析类
 * 
 */
public class CreateFileParser implements IApiResultParseable {

    private String bduss;

    /**
     * Stored as the type of the inserted row.
     */
    private int fileType;

    /**
     * Selects the DAO and is also written into the inserted row.
     */
    private long uid;

    /**
     * 构造函数
     * 
     * 
     */
    public CreateFileParser(String bduss, int type, long uid) {
        this.bduss = bduss;
        this.uid = uid;
        this.fileType = type;
    }

    @Override
    public Object parse(HttpResponseReader reader) throws RemoteException, IOException,
            JSONException {
        return parseResult(reader);
    }

    /**
     * 解析数据
     * 
     * @param reader
     *            数据读取
     * @return 新建文件夹
     * @throws RemoteException
     *             远程异常
     * @throws IOException
     *             IO异常
     * @throws JSONException
     *             异常处理
     */
    public CreateFileResponse parseResult(HttpResponseReader reader) throws RemoteException,
            IOException, JSONException {

        Gson gson = new Gson();
        CreateFileResponse createFileResponse = null;

        try {
            String result = reader.readBody();
            createFileResponse = gson.fromJson(result, CreateFileResponse.class);
        } catch (JsonSyntaxException e) {
            throw new JSONException(e.getMessage());
        } catch (JsonIOException e) {
            throw new IOException(e.getMessage());
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new JSONException(e.getMessage());
        }

        if (createFileResponse == null) {
            throw new JSONException("CreateDirectoryParser JsonParser is null.");
        }

        if (createFileResponse.errno != 0) {
            throw new RemoteException(createFileResponse.errno, null);
        }

        // A reply that passed the errno check but lacks a usable id or path returns null without
        // touching the database.
        if (createFileResponse.mFsId <= 0 || TextUtils.isEmpty(createFileResponse.path)) {
            return null;
        }

        // The parent is taken from the normalized path. When getParentPath yields an empty string,
        // ROOT_PATH is used instead.
        String parentPath = FileUtils.getParentPath(FileUtils.normalizePath(createFileResponse.path));
        if (TextUtils.isEmpty(parentPath)) {
            parentPath = FileUtils.ROOT_PATH;
        }
        // The name comes from the raw path, not the normalized one used for the parent.
        String filename = FileUtils.getFileName(createFileResponse.path);
        // A missing mtime becomes the current time in seconds. For example, 12,345,000 ms divided
        // by 1000 gives 12,345.
        if (createFileResponse.mtime == 0) {
            createFileResponse.mtime = System.currentTimeMillis() / 1000;
        }

        try {
            // The same mtime value fills all four time arguments of insertFile.
            CloudFileDaoFactory.createDao(bduss, uid).insertFile(BaseApplication.getInstance(),
                    createFileResponse.path, filename,
                    createFileResponse.mFsId, createFileResponse.mtime, createFileResponse.mtime,
                    createFileResponse.mtime, createFileResponse.mtime, parentPath, uid, fileType);
        } catch (android.os.RemoteException e) {
            // A database failure makes the whole result null even though the server reported
            // success.
            createFileResponse = null;
        } catch (OperationApplicationException e) {
            createFileResponse = null;
        }
        return createFileResponse;
    }
}
