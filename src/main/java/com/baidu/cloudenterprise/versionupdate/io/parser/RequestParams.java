package com.baidu.cloudenterprise.versionupdate.io.parser;

import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;

/**
 * Saves a response body to the file dir + suffix and returns its path. A body that ends before
 * its Content-Length, or breaks off while being read, is incomplete: the file is deleted and a
 * RemoteException is thrown, so the caller may try again. An error status fails as IOException
 * when the body stream is opened.
 */
public class RequestParams implements IApiResultParseable<String> {

    private final String dir;
    private final String suffix;

    public RequestParams(String dir, String suffix) {
        this.dir = dir;
        this.suffix = suffix;
    }

    @Override
    public String parse(HttpResponseReader reader) throws RemoteException, IOException, JSONException {
        File file = new File(dir + suffix);
        long expected = reader.getContentLength();
        long saved = 0;
        InputStream in = reader.getInputStream();
        OutputStream out;
        try {
            out = new FileOutputStream(file);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                saved += n;
            }
        } catch (IOException e) {
            saved = -1;
        } finally {
            out.close();
            in.close();
        }
        if (saved < 0 || (expected >= 0 && saved != expected)) {
            file.delete();
            throw new RemoteException(-1, "incomplete download: " + saved + " of " + expected + " bytes");
        }
        return file.getAbsolutePath();
    }
}
