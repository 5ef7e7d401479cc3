/*
 * Turns the body of a version-check response into a Version, translating Gson failures into the
 * JSONException and IOException types that the networking layer declares. A response whose errno
 * is nonzero becomes a RemoteException carrying that code, so callers only receive versions the
 * server reported as successful.
 */
package com.baidu.cloudenterprise.versionupdate.io.parser;

import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.baidu.cloudenterprise.versionupdate.io.model.Version;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.json.JSONException;

/**
 * The parser of version
 */
public class VersionParser implements IApiResultParseable {

    @Override
    public Object parse(HttpResponseReader response) throws RemoteException, IOException,
            JSONException {
        // Delegates so that the generic IApiResultParseable entry point returns the typed Version.
        return parse21(response);
    }

    /**
     * Get version from server response
     */
    public Version parse21(HttpResponseReader response) throws RemoteException, IOException,
            JSONException {
        Version version = null;
        try {
            String xml  = response.readBody();
            Gson gson = new Gson();
            // Gson returns null for an empty body, and the null check below handles that case.
            version = gson.fromJson(xml, Version.class);
        } catch (JsonSyntaxException e) {
            // JsonSyntaxException and JsonIOException both extend JsonParseException, so they are
            // caught first to send I/O problems to IOException and syntax problems to
            // JSONException.
            throw new JSONException(e.getMessage());
        } catch (JsonIOException e) {
            throw new IOException(e.getMessage());
        }catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new JSONException(e.getMessage());
        }
        if (version == null) {
            throw new JSONException("VersionParser JsonParser is null.");
        }
        if (version.errno != 0) {
            // For example, a body of {"errno":2} parses, then becomes a RemoteException with code
            // 2.
            throw new RemoteException(version.errno, null);
        }
        return version;
    }

}
