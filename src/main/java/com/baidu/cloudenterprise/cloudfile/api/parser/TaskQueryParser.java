/*
 * Parses the reply to a task-progress query. The body is read and mapped by Gson onto
 * FileManagerTaskResponse. Syntax and argument errors become JSONException, a JsonIOException
 * becomes IOException, an empty result becomes JSONException, and a non-zero errno becomes
 * RemoteException. Otherwise the response is returned for its status and list, which are the
 * fields FileManagerTask.handleTaskResponse reads.
 */
package com.baidu.cloudenterprise.cloudfile.api.parser;

import com.baidu.cloudenterprise.cloudfile.api.model.FileManagerTaskResponse;
import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.json.JSONException;

/**
 * 查询文件管理任务进度的解析类
 * 
 */
public class TaskQueryParser implements IApiResultParseable {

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
     * @return 文件管理任务的过程信息
     * @throws RemoteException
     *             远程异常
     * @throws IOException
     *             IO异常
     * @throws JSONException
     *             异常处理
     */
    public FileManagerTaskResponse parseResult(HttpResponseReader reader) throws RemoteException,
            IOException, JSONException {
        Gson gson = new Gson();
        FileManagerTaskResponse taskResposne = null;
        try {
            // An IOException from readBody is not caught here and propagates unchanged.
            String result = reader.readBody();
            taskResposne = gson.fromJson(result, FileManagerTaskResponse.class);
        } catch (JsonSyntaxException e) {
            throw new JSONException(e.getMessage());
        } catch (JsonIOException e) {
            // Only this Gson failure is mapped to IOException. Other JsonParseException subtypes
            // are not caught and propagate unchecked.
            throw new IOException(e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new JSONException(e.getMessage());
        }

        if (taskResposne == null) {
            throw new JSONException("FileManagerTaskParser JsonParser is null.");
        }
        // A top-level error stops processing, so a returned response always has errno 0. Its
        // status may still report failure per entry.
        if (taskResposne.errno != 0) {
            throw new RemoteException(taskResposne.errno, null);
        }

        return taskResposne;
    }
}
