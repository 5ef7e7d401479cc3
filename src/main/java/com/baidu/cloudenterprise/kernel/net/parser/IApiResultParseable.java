/*
 * Contract for turning an HttpResponseReader into a typed result; parsing may fail with
 * RemoteException, IOException or JSONException.
 */
package com.baidu.cloudenterprise.kernel.net.parser;

import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;

import java.io.IOException;

import org.json.JSONException;

public interface IApiResultParseable<T> {
    T parse(HttpResponseReader reader)
            throws RemoteException, IOException, JSONException;
}
