/*
 * Parses the reply to a delete-share-users request. The body is read and mapped by Gson onto the
 * generic Response type. Read and syntax failures become JSONException, an empty parse becomes
 * JSONException, and a non-zero errno becomes RemoteException carrying that code. Otherwise the
 * result is true.
 */
package com.baidu.cloudenterprise.cloudfile.api.parser;

import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.Response;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.json.JSONException;

/**
 * 删除分享用户的解析类
 * 
 */
public class DelUsersParser implements IApiResultParseable {

    @Override
    public Object parse(HttpResponseReader reader) throws RemoteException, JSONException {

        // Delegates to parseResult, which callers can use directly for a typed Boolean.
        return parseResult(reader);
    }

    /**
     * 解析数据
     * 
     * @param reader
     *            数据读取
     * @return 是否成功
     * @throws RemoteException
     *             远程异常
     * @throws JSONException
     *             异常处理
     */
    public Boolean parseResult(HttpResponseReader reader) throws RemoteException, JSONException {

        Gson gson = new Gson();
        Response shareInfoRsp = null;
        try {
            String result = reader.readBody();
            shareInfoRsp = gson.fromJson(result, Response.class);
        } catch (JsonSyntaxException e) {
            e.getMessage();
            throw new JSONException(e.getMessage());
        } catch (IOException e) {
            e.getMessage();
            // The IOException from readBody is rethrown as JSONException, which keeps the
            // exceptions to the two that parse declares.
            throw new JSONException(e.getMessage());
        }

        // Gson returns null for an empty body, which this check turns into a JSONException.
        if (shareInfoRsp == null) {
            throw new JSONException("DelShareUserParser JsonParser is null.");
        }

        if (shareInfoRsp.errno != 0) {
            throw new RemoteException(shareInfoRsp.errno, null);
        }

        // The result is always true. Failure is signalled only by the exceptions above.
        return true;
    }
}
