package com.baidu.cloudenterprise.base.utils;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * File categories told apart by extension (case-insensitive), each with its list icon and its
 * display name. The static checks take a file name or path; a bare extension such as ".jpg" works
 * as well.
 */
public enum FileType {
    FOLDER(R.drawable.icon_list_folder, R.string.type_folder),
    IMAGE(R.drawable.icon_list_image, R.string.type_pic,
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "tif", "tiff", "heic"),
    VIDEO(R.drawable.icon_list_videofile, R.string.type_video,
            "mp4", "3gp", "avi", "flv", "f4v", "mkv", "mov", "rm", "rmvb", "wmv", "asf", "mpeg", "mpg",
            "m4v", "ts", "m3u8", "vob", "webm"),
    MUSIC(R.drawable.icon_list_audiofile, R.string.type_audio,
            "mp3", "wav", "wma", "aac", "ogg", "flac", "m4a", "ape", "amr", "mid"),
    APK(R.drawable.icon_list_apk, R.string.type_app, "apk"),
    EXE(R.drawable.icon_list_exe, R.string.type_app, "exe", "msi"),
    BT(R.drawable.icon_list_bt, R.string.type_bt, "torrent"),
    /** Documents as a whole, the category the server reports; no extension maps here. */
    DOCS(R.drawable.icon_list_doc, R.string.type_document),
    DOC(R.drawable.icon_list_doc, R.string.type_doc, "doc", "docx", "wps", "rtf"),
    XLS(R.drawable.icon_list_excel, R.string.type_xls, "xls", "xlsx", "et", "csv"),
    PPT(R.drawable.icon_list_ppt, R.string.type_ppt, "ppt", "pptx", "pps", "dps"),
    PDF(R.drawable.icon_list_pdf, R.string.type_pdf, "pdf"),
    TXT(R.drawable.icon_list_txtfile, R.string.type_txt, "txt", "log"),
    VSD(R.drawable.icon_list_visio, R.string.type_vsd, "vsd", "vsdx"),
    HTML(R.drawable.icon_list_code, R.string.type_html, "html", "htm", "xml"),
    VCF(R.drawable.icon_list_vcard, R.string.type_vcf, "vcf"),
    ZIP(R.drawable.icon_list_zip, R.string.type_zip, "zip"),
    RAR(R.drawable.icon_list_zip, R.string.type_rar, "rar"),
    COMPRESS(R.drawable.icon_list_zip, R.string.type_compress, "7z", "tar", "gz", "bz2", "tgz"),
    UNKNOWN(R.drawable.icon_list_unknown, R.string.type_other);

    private static final Map<String, FileType> BY_EXTENSION = new HashMap<String, FileType>();

    static {
        for (FileType type : values()) {
            for (String extension : type.extensions) {
                BY_EXTENSION.put(extension, type);
            }
        }
    }

    /** Drawable shown for files of this type in lists. */
    public final int iconResId;

    /** String naming this type. */
    public final int nameResId;

    private final String[] extensions;

    FileType(int iconResId, int nameResId, String... extensions) {
        this.iconResId = iconResId;
        this.nameResId = nameResId;
        this.extensions = extensions;
    }

    /**
     * FOLDER for a directory, otherwise the type of the name's extension, UNKNOWN when it has none
     * or an unlisted one.
     */
    public static FileType getFileType(String name, boolean isDir) {
        if (isDir) {
            return FOLDER;
        }
        String extension = FileUtils.getExtension(name);
        if (extension.length() < 2) {
            return UNKNOWN;
        }
        FileType type = BY_EXTENSION.get(extension.substring(1).toLowerCase(Locale.ROOT));
        return type == null ? UNKNOWN : type;
    }

    /**
     * List icon of a file (not a directory) with this name.
     */
    public static int getIconResId(String name) {
        return getIconResId(name, false);
    }

    public static int getIconResId(String name, boolean isDir) {
        return getFileType(name, isDir).iconResId;
    }

    public static boolean isImage(String name) {
        return getFileType(name, false) == IMAGE;
    }

    public static boolean isVideo(String name) {
        return getFileType(name, false) == VIDEO;
    }

    public static boolean isMusic(String name) {
        return getFileType(name, false) == MUSIC;
    }

    public static boolean isApk(String name) {
        return getFileType(name, false) == APK;
    }

    /**
     * Archives the cloud can unpack: zip and rar.
     */
    public static boolean isZip(String name) {
        FileType type = getFileType(name, false);
        return type == ZIP || type == RAR;
    }

    /**
     * Office documents, PDF, plain text and diagrams.
     */
    public static boolean isDocument(String name) {
        FileType type = getFileType(name, false);
        return type == DOC || type == XLS || type == PPT || type == PDF || type == TXT || type == VSD;
    }

    /**
     * Files with a server-made thumbnail: images and videos.
     */
    public static boolean isThumbnailable(String name) {
        FileType type = getFileType(name, false);
        return type == IMAGE || type == VIDEO;
    }

    /**
     * Media a user usually downloads for good (videos and music); opening one first looks for
     * such a download before making a preview copy.
     */
    public static boolean isDownloadPreviewType(String name) {
        FileType type = getFileType(name, false);
        return type == VIDEO || type == MUSIC;
    }

    /**
     * Files the app never opens: torrents.
     */
    public static boolean isExcludedFromOpen(String name) {
        return getFileType(name, false) == BT;
    }

    /**
     * Files the app can show itself (images and videos), even when no other app handles them.
     */
    public static boolean isInternallyOpenable(String name) {
        FileType type = getFileType(name, false);
        return type == IMAGE || type == VIDEO;
    }
}
