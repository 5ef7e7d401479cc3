/*
 * Compresses a byte array to gzip in memory, and extracts a zip archive entry by entry into a
 * directory. unzip checks each entry's resolved path against the destination before writing
 * anything, creates the parent directories an entry needs, and copies its bytes through one shared
 * 8 KB buffer. The archive is closed even when an entry fails.
 */
package com.baidu.cloudenterprise.kernel.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Gzip compression of byte arrays and extraction of zip archives.
 */
public class ZipUtil {

    /**
     * Gzips data. A null input gives null.
     */
    public static byte[] gzipCompress(byte[] data) {
        if (data == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(bytes);
            gzip.write(data);
            // close finishes the gzip stream and writes its trailer, so the bytes must be read
            // only after it; calling toByteArray earlier would give incomplete data.
            gzip.close();
        } catch (IOException e) {
            // A ByteArrayOutputStream does not fail; nothing to recover.
            return null;
        }
        return bytes.toByteArray();
    }

    /**
     * Extracts every entry of zipFile under the directory destDir, creating directories as needed.
     * A damaged archive throws ZipException.
     */
    public static void unzip(File zipFile, String destDir) throws IOException {
        File dest = new File(destDir);
        // An existing destDir is used as it is. If it is missing and mkdirs fails, the call ends
        // before the archive is opened.
        if (!dest.exists() && !dest.mkdirs()) {
            throw new IOException("cannot create " + destDir);
        }
        ZipFile zip = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            byte[] buffer = new byte[8192];
            String destPath = dest.getCanonicalPath();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(dest, entry.getName());
                String targetPath = target.getCanonicalPath();
                // Canonical paths resolve ".." and links, so an entry named ../x maps outside
                // destPath and is rejected with IOException. Appending the separator stops a
                // sibling directory such as /out2 from passing for /out.
                if (!targetPath.equals(destPath) && !targetPath.startsWith(destPath + File.separator)) {
                    throw new IOException("entry outside " + destDir + ": " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                InputStream in = zip.getInputStream(entry);
                OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
                try {
                    int count;
                    // read returns -1 at the end of the entry. Each chunk writes only count bytes
                    // of the reused buffer, so leftovers from an earlier entry are never written.
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    in.close();
                    out.close();
                }
            }
        } finally {
            zip.close();
        }
    }
}
