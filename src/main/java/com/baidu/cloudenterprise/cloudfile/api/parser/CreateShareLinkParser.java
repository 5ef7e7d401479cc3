/*
 * Parses the reply to a create-share-link request. The body is read first, and its IOException
 * propagates unchanged. Gson then maps it onto CreateShareLinkResponse. A syntax error or an empty
 * result becomes JSONException, a non-zero errno becomes RemoteException, and otherwise the parsed
 * response is returned.
 */
package com.baidu.cloudenterprise.cloudfile.api.parser;

import com.baidu.cloudenterprise.cloudfile.api.model.CreateShareLinkResponse;
import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.json.JSONException;

/**
 * 创建一个新的分享文件的解析类
 * 
 */
public class CreateShareLinkParser implements IApiResultParseable {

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
     * @return 分享文件的信息
     * @throws RemoteException
     *             远程异常
     * @throws IOException
     *             IO异常
     * @throws JSONException
     *             异常处理
     */
    public CreateShareLinkResponse parseResult(HttpResponseReader reader) throws RemoteException,
            IOException, JSONException {

        // readBody sits outside the try, so a read failure propagates as IOException rather than
        // being converted.
        String result = reader.readBody();

        Gson gson = new Gson();
        CreateShareLinkResponse createShareLinkResponse = null;

        try {
            // Only JsonSyntaxException is converted. Other Gson exceptions are unchecked and
            // propagate as they are.
            createShareLinkResponse = gson.fromJson(result, CreateShareLinkResponse.class);
        } catch (JsonSyntaxException e) {
            e.getMessage();
            throw new JSONException(e.getMessage());
        }

        if (createShareLinkResponse == null) {
            throw new JSONException("CreateShareLinkParser JsonParser is null.");
        }

        // Any non-zero errno aborts with that code, so callers only ever get a response whose
        // errno is 0.
        if (createShareLinkResponse.errno != 0) {
            throw new RemoteException(createShareLinkResponse.errno, null);
        }

        return createShareLinkResponse;
    }
}
