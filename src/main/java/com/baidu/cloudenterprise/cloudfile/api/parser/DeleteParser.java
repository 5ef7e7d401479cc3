/*
 * Parses the reply to a delete request into a FileManagerResult. The per-path info entries supply
 * two things: the first non-zero per-path error code, and the paths whose code is 0 or -9. Two
 * rules on the top-level errno, the task id and those paths then decide whether to throw
 * RemoteException. Otherwise the task id, the collected paths, the top-level errno and numLimit
 * are returned together.
 */
package com.baidu.cloudenterprise.cloudfile.api.parser;

import com.baidu.cloudenterprise.base.api.ErrorCode;
import com.baidu.cloudenterprise.cloudfile.api.model.FileManagerResult;
import com.baidu.cloudenterprise.cloudfile.api.model.InfoResponse;
import com.baidu.cloudenterprise.cloudfile.api.model.ManageResponse;
import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * 删除的文件管理操作的解析类
 * 
 */
public class DeleteParser implements ErrorCode, IApiResultParseable {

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
     * @return 文件管理操作的任务的相关信息
     * @throws RemoteException
     *             远程异常
     * @throws IOException
     *             IO异常
     * @throws JSONException
     *             异常处理
     */
    public FileManagerResult parseResult(HttpResponseReader reader) throws RemoteException,
            IOException, JSONException {
        Gson gson = new Gson();
        ManageResponse manageRespose = null;
        try {
            String result = reader.readBody();
            manageRespose = gson.fromJson(result, ManageResponse.class);
        } catch (JsonSyntaxException e) {
            // JsonSyntaxException and JsonIOException extend JsonParseException, so they must be
            // caught before it.
            throw new JSONException(e.getMessage());
        } catch (JsonIOException e) {
            throw new IOException(e.getMessage());
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new JSONException(e.getMessage());
        }

        if (manageRespose == null) {
            throw new JSONException("DeleteParser JsonParser is null.");
        }

        ArrayList<String> showErrorLists = new ArrayList<String>();
        int curErrno = 0;

        if (manageRespose.info != null) {
            for (InfoResponse info : manageRespose.info) {
                // curErrno keeps the first non-zero per-path code. For codes [0, -9, 31] it is 0,
                // then -9, and it stays -9.
                if (curErrno == 0) {
                    curErrno = info.errno;
                }
                // Paths with code 0 or -9 are collected. Other codes add nothing to the list.
                if ((info.errno == -9) || info.errno == 0) {
                    showErrorLists.add(info.path);
                }
            }
        }

        if (curErrno != 0) {
            // With a top-level errno of 12, the first non-zero per-path code is thrown instead. In
            // the example above, RemoteException(-9) is thrown.
            if (manageRespose.errno == 12) {
                throw new RemoteException(curErrno, null);
            }
        }

        // Throws only when all three hold. Example: errno 2 with no collected paths and taskid 0
        // throws code 2, but the same reply with taskid 5 returns normally.
        if (manageRespose.errno != 3 && showErrorLists.size() == 0 && manageRespose.taskid == 0) {
            throw new RemoteException(manageRespose.errno, null);
        }

        return new FileManagerResult(manageRespose.taskid, showErrorLists, manageRespose.errno,
                manageRespose.numLimit);
    }
}
