/*
 * Reads an HttpURLConnection's response body as UTF-8 text. When the normal input stream throws,
 * it falls back to the error stream, so error replies can still be read. The constructor checks
 * the Content-Encoding header once, and readBody then decodes either through GZIPInputStream or
 * line by line. Each read closes the stream it used.
 */
package com.baidu.cloudenterprise.kernel.net;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

public class HttpResponseReader {
    private HttpURLConnection connection;
    private boolean gzipped = false;

    public HttpResponseReader(HttpURLConnection connection) {
        this.connection = connection;
		// Only an exact, case-sensitive "gzip" value selects gzip decoding, and a missing header
		// means plain reading.
		gzipped = "gzip".equals(connection.getContentEncoding());
	}

    public String readBody() throws IOException {
        InputStream is = null;
        try {
            is = connection.getInputStream();
        } catch (Exception e) {
            is = connection.getErrorStream();
        }

        // If no stream is available, including no error stream, either reader throws IOException.
        return gzipped ? readGzipBody(is) : readPlainBody(is);
    }

    public long getContentLength() {
        // Gives -1 when the server sent no length, as getContentLength does.
        return connection.getContentLength();
    }

    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    public InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }

    private String readGzipBody(InputStream is) throws IOException {
        String result = null;
        GZIPInputStream gzipIs = null;
        ByteArrayOutputStream outputStream = null;
        if (is == null) {
            throw new IOException("InputStream is null");
        }
        try {
            gzipIs = new GZIPInputStream(is);
            outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            // Copies the data in 1 KB chunks until read returns -1 at the end of the decompressed
            // data.
            while((length = gzipIs.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            byte[] data = outputStream.toByteArray();
            // The bytes are decoded only after the whole body is collected, so a multi-byte UTF-8
            // character split across chunks stays intact.
            result = new String(data, "UTF-8");
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
            if (gzipIs != null) {
                gzipIs.close();
            }
            // The raw stream is closed as well, even when the GZIPInputStream constructor throws
            // on data that is not gzip.
            is.close();
        }

        return result;
    }

    private String readPlainBody(InputStream is) throws IOException {
        String result = "";
        BufferedReader reader = null;
        if (is == null) {
            throw new IOException("InputStream is null");
        }
        try {
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuffer sBuffer = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                // readLine drops line terminators and each line gets a newline added, so "a\r\nb"
                // becomes "a\nb\n".
                sBuffer.append(line).append("\n");
            }
            result = sBuffer.toString();
        } catch (UnsupportedEncodingException e) {
            e.getMessage();
        } finally {
        	is.close();
            if(reader != null) {
                reader.close();
            }
        }
        return result;
    }
}
