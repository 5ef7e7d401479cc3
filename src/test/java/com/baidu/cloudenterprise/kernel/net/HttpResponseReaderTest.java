/*
 * Checks how HttpResponseReader.readBody turns a connection's body into text, using an in-memory
 * HttpURLConnection that never touches the network. The fake serves a fixed byte array from
 * getInputStream, or, in error mode, throws there and serves the bytes from getErrorStream. The
 * tests cover a gzip body being inflated, a plain body being split into lines with "\n" added, an
 * error status being read from the error stream, and a failing stream surfacing as an IOException.
 */
package com.baidu.cloudenterprise.kernel.net;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpResponseReaderTest {

    /** A connection that answers with a fixed body, as a success or as an error status. */
    private static class FixedConnection extends HttpURLConnection {
        /**
         * Raw bytes served by whichever stream the mode selects.
         */
        private final byte[] body;
        /**
         * Value reported as the Content-Encoding; null means none.
         */
        private final String encoding;
        private final boolean error;

        /**
         * The URL only satisfies the superclass; connect and disconnect do nothing, so no request
         * is made.
         */
        FixedConnection(byte[] body, String encoding, boolean error) throws IOException {
            super(new URL("https://eyun.baidu.com/"));
            this.body = body;
            this.encoding = encoding;
            this.error = error;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            // Fails the way a 4xx/5xx response does, which makes the reader fall back to
            // getErrorStream for the body.
            if (error) {
                throw new IOException("HTTP 500");
            }
            return new ByteArrayInputStream(body);
        }

        @Override
        public InputStream getErrorStream() {
            return error ? new ByteArrayInputStream(body) : null;
        }

        @Override
        public String getContentEncoding() {
            return encoding;
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }

        @Override
        public void connect() {
        }
    }

    /**
     * Closing the gzip stream writes its trailer, so the bytes must be taken only after close.
     */
    private static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(out);
        gz.write(text.getBytes("UTF-8"));
        gz.close();
        return out.toByteArray();
    }

    @Test
    public void gzipBodyIsInflatedAndPlainBodyGetsLineEnds() throws IOException {
        // The non-ASCII character checks that the inflated bytes are decoded as UTF-8.
        String json = "{\"errno\":0,\"name\":\"\u4e91\"}";
        assertEquals(json, new HttpResponseReader(new FixedConnection(gzip(json), "gzip", false)).readBody());
        // "a\r\nb" becomes "a\nb\n": every line, including a last one without a terminator, ends
        // in "\n".
        assertEquals("a\nb\n", new HttpResponseReader(
                new FixedConnection("a\r\nb".getBytes("UTF-8"), null, false)).readBody());
    }

    @Test
    public void errorStatusReadsTheErrorBody() throws IOException {
        // The error body goes through the same line handling, so it gains a trailing "\n".
        assertEquals("{\"errno\":-6}\n", new HttpResponseReader(
                new FixedConnection("{\"errno\":-6}".getBytes("UTF-8"), null, true)).readBody());
    }

    @Test(expected = IOException.class)
    public void missingStreamIsAnIoError() throws IOException {
        // Success mode, so getErrorStream returns null and the thrown IOException has to reach the
        // caller.
        new HttpResponseReader(new FixedConnection(new byte[0], null, false) {
            @Override
            public InputStream getInputStream() throws IOException {
                throw new IOException("no body");
            }
        }).readBody();
    }
}
