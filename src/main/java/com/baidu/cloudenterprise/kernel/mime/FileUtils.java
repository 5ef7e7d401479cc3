package com.baidu.cloudenterprise.kernel.mime;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Path and file helpers shared by cloud (server) paths and local paths. Both use "/" as the
 * separator; a directory path carries no trailing separator except the root "/".
 */
public class FileUtils {

    public static final String PATH_SEPARATOR = "/";

    public static final String ROOT_PATH = "/";

    /**
     * path with "\", "%" and "_" escaped by "\", for a "LIKE ? ESCAPE '\'" argument that matches
     * these characters only as themselves.
     */
    public static String escapeLikePattern(String path) {
        return path.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    /**
     * The last segment of path: "/a/b.txt" gives "b.txt", "/a/b/" gives "b", the root gives "".
     * Null stays null.
     */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        String trimmed = trimTrailingSeparator(path);
        return trimmed.substring(trimmed.lastIndexOf('/') + 1);
    }

    /**
     * The directory holding path, without a trailing separator: "/a/b.txt" gives "/a", "/b.txt"
     * gives "/", and a path without any separator gives "". Null stays null.
     */
    public static String getParentPath(String path) {
        if (path == null) {
            return null;
        }
        String trimmed = trimTrailingSeparator(path);
        int index = trimmed.lastIndexOf('/');
        if (index < 0) {
            return "";
        }
        if (index == 0) {
            return ROOT_PATH;
        }
        return trimmed.substring(0, index);
    }

    /**
     * The extension of the last segment including its dot: "a.JPG" gives ".JPG", "/x.y/readme"
     * gives "". A name that is only an extension (".jpg") gives itself. Never null.
     */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        String name = getFileName(path);
        int index = name.lastIndexOf('.');
        return index < 0 ? "" : name.substring(index);
    }

    /**
     * The last segment of path without its extension: "/docs/a.zip" gives "a", "report" stays
     * "report". Null stays null.
     */
    public static String getNameWithoutExtension(String path) {
        if (path == null) {
            return null;
        }
        String name = getFileName(path);
        int index = name.lastIndexOf('.');
        return index < 0 ? name : name.substring(0, index);
    }

    /**
     * path without the extension of its last segment, keeping the directories: "/d/a.mp4" gives
     * "/d/a". Null stays null.
     */
    public static String removeExtension(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        return dot > path.lastIndexOf('/') ? path.substring(0, dot) : path;
    }

    /**
     * The name of the folder a file's content is kept in instead of the file itself (a video
     * downloaded as segments): the name without its extension, "a.mp4" gives "a".
     */
    public static String toFolderName(String name) {
        return getNameWithoutExtension(name);
    }

    /**
     * The name of the directory at path, or fallback when the path has none (empty or the root).
     */
    public static String getDirName(String path, String fallback) {
        String name = getFileName(path);
        return TextUtils.isEmpty(name) ? fallback : name;
    }

    /**
     * The top-level directory path is under: "/a/b/c" gives "/a", "/a" stays "/a", "/" stays "/".
     */
    public static String getRootPath(String path) {
        String normalized = normalizePath(path);
        if (TextUtils.isEmpty(normalized) || ROOT_PATH.equals(normalized)) {
            return normalized;
        }
        int index = normalized.indexOf('/', 1);
        return index < 0 ? normalized : normalized.substring(0, index);
    }

    /**
     * path with repeated separators collapsed and the trailing separator dropped (except for the
     * root): "//a//b/" gives "/a/b". Null and empty paths are returned as they are.
     */
    public static String normalizePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        String normalized = path.replaceAll("/{2,}", PATH_SEPARATOR);
        return trimTrailingSeparator(normalized);
    }

    /**
     * Joins parent and child with exactly one separator between them: ("/a", "b") and ("/a/",
     * "/b") give "/a/b", ("/", "b") gives "/b". An empty side gives the other one.
     */
    public static String joinPath(String parent, String child) {
        if (TextUtils.isEmpty(parent)) {
            return child;
        }
        if (TextUtils.isEmpty(child)) {
            return parent;
        }
        String head = parent.endsWith(PATH_SEPARATOR) ? parent.substring(0, parent.length() - 1) : parent;
        String tail = child.startsWith(PATH_SEPARATOR) ? child.substring(1) : child;
        return head + PATH_SEPARATOR + tail;
    }

    /**
     * A whole local path in the relative form that can be appended under a server directory:
     * separators collapsed and the leading one dropped, "/sdcard//DCIM/a.jpg" gives
     * "sdcard/DCIM/a.jpg". Null stays null.
     */
    public static String encodePath(String path) {
        String normalized = normalizePath(path);
        if (normalized == null) {
            return null;
        }
        return normalized.startsWith(PATH_SEPARATOR) ? normalized.substring(1) : normalized;
    }

    /**
     * A file:// Uri for a local path, or null for a null or empty path.
     */
    public static Uri toUri(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return Uri.fromFile(new File(path));
    }

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * True when the directory at path has no entries (or cannot be listed).
     */
    public static boolean isEmpty(String path) {
        String[] names = new File(path).list();
        return names == null || names.length == 0;
    }

    /**
     * Deletes a single file (or an empty directory). Returns whether it was deleted.
     */
    public static boolean deleteFile(String path) {
        return !TextUtils.isEmpty(path) && deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        return file != null && file.delete();
    }

    /**
     * Deletes a directory with everything below it. Returns whether it is gone afterwards.
     */
    public static boolean deleteDirectory(String path) {
        return !TextUtils.isEmpty(path) && deleteDirectory(new File(path));
    }

    public static boolean deleteDirectory(File directory) {
        if (directory == null) {
            return false;
        }
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        return directory.delete() || !directory.exists();
    }

    /**
     * Size in bytes of a file, or of everything below a directory; 0 for null or missing files.
     */
    public static long getSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    /**
     * True when the file at path still carries the modification time (ms) recorded earlier.
     */
    public static boolean isUnchangedSince(String path, long lastModified) {
        return new File(path).lastModified() == lastModified;
    }

    /**
     * Copies the file at sourcePath into the app's private files directory under name,
     * replacing an older copy. Returns false when the source is missing or the copy fails.
     */
    public static boolean copyToFilesDir(Context context, String sourcePath, String name) {
        File source = new File(sourcePath);
        if (!source.isFile()) {
            return false;
        }
        File target = new File(context.getFilesDir(), name);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            target.delete();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static String trimTrailingSeparator(String path) {
        if (path.length() > 1 && path.endsWith(PATH_SEPARATOR)) {
            return path.substring(0, path.length() - 1);
        }
        return path;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing left to do
            }
        }
    }
}
