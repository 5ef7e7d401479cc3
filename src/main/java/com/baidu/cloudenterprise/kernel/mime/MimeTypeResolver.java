/*
 * Resolves a MIME type for a file path by its extension. The platform MimeTypeMap is asked first,
 * with fixed types for .epub and .umd, and an own extension table is the fallback. Each instance
 * builds its tables in the constructor.
 */
package com.baidu.cloudenterprise.kernel.mime;

import android.webkit.MimeTypeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @file MimeTypeResolver.java
 * @todo MIME 相关
 */
public class MimeTypeResolver {

    private Map<String, String> extensionMimeTypes = new HashMap<String, String>();

    /**
     * List of video, audio and generic types, rebuilt together with the map in loadDefaults.
     */
    private ArrayList<String> mimeTypes = new ArrayList<String>();

    public MimeTypeResolver() {
        extensionMimeTypes = new HashMap<String, String>();
        mimeTypes = new ArrayList<String>();
        loadDefaults();
    }

    private void loadDefaults() {
        // Clearing first means a repeated call rebuilds the collections rather than appending to
        // them.
        mimeTypes.clear();
        mimeTypes.add("video/rmvb");
        mimeTypes.add("video/mpeg");
        mimeTypes.add("video/quicktime");
        mimeTypes.add("video/x-la-asf");
        mimeTypes.add("video/x-ms-asf");
        mimeTypes.add("video/x-msvideo");
        mimeTypes.add("video/x-sgi-movie");
        mimeTypes.add("video/mp4");
        mimeTypes.add("application/vnd.rn-realmedia");
        mimeTypes.add("application/x-shockwave-flash");
        mimeTypes.add("video/x-flv");
        mimeTypes.add("video/3gpp");
        mimeTypes.add("video/x-pn-realvideo");
        mimeTypes.add("video/x-matroska");
        mimeTypes.add("video/x-ms-wmv");
        mimeTypes.add("application/octet-stream");
        mimeTypes.add("audio/x-pn-realaudio");

        // Keys include the leading dot and are lower case, matching the lowercased extension used
        // in getMimeType.
        extensionMimeTypes.clear();
        extensionMimeTypes.put(".flv", "video/x-flv");
        extensionMimeTypes.put(".mpeg4", "video/mpeg");
        extensionMimeTypes.put(".mpeg2", "video/mpeg");
        extensionMimeTypes.put(".3gp", "video/3gpp");
        extensionMimeTypes.put(".rm", "video/x-pn-realvideo");
        extensionMimeTypes.put(".rmvb", "video/rmvb");
        extensionMimeTypes.put(".mkv", "video/x-matroska");
        extensionMimeTypes.put(".wmv", "video/x-ms-wmv");
        extensionMimeTypes.put(".avi", "video/x-msvideo");
        extensionMimeTypes.put(".swf", "application/x-shockwave-flash");
        extensionMimeTypes.put(".zip", "application/x-zip-compressed");
        extensionMimeTypes.put(".umd", "*/*");
        extensionMimeTypes.put(".epub", "*/*");
        extensionMimeTypes.put(".f4v", "video/mpeg");
    }


    public String getMimeType(String filePath) {
        String extension = FileUtils.getExtension(filePath);

        // The code treats the extension as starting with a dot: the dot is stripped for the
        // platform lookup and kept for the comparisons and the table.
        if (extension.length() > 0) {
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1).toLowerCase());
            // hard code epub and umd mime type
            if (extension.equals(".epub")) {
                mimeType = "application/epub+zip";
            } else if (extension.equals(".umd")) {
                mimeType = "application/umd";
            }
            if (mimeType != null) {
                return mimeType;
            }
        }

        extension = extension.toLowerCase();

        String s = "extension " + extension;
        s = "mMimeTypes " + extensionMimeTypes;
        // Returns null for extensions in neither source, e.g. an empty extension; an ".RMVB" the
        // platform does not know gives "video/rmvb" here.
        return extensionMimeTypes.get(extension);
    }
}
