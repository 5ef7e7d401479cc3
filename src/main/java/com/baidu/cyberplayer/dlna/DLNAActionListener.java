/*
 * Declares the same eighteen result methods, with identical signatures, as the separate
 * IDLNAServiceProvider callback interfaces, together with the result codes they report. Each
 * method receives a success flag, an int result code and a message. The query methods also receive
 * the value that was asked for.
 */
package com.baidu.cyberplayer.dlna;

import java.util.List;

public interface DLNAActionListener {
    /**
     * The constants are ordered by name, not by value. Zero is success and each negative value
     * names a local failure kind. Positive values such as 200, 400 and 500 reuse the HTTP status
     * numbers that their names match.
     */
    public static final int ACTION_AUTH_ERROR = -4;
    public static final int ACTION_CAN_NOT_BROWSE_ALL = -6;
    public static final int ACTION_FAILED = 501;
    public static final int ACTION_FAILURE = -1;
    public static final int ACTION_INVALID_RENDER = -2;
    public static final int ACTION_INVALID_SERVER = -5;
    public static final int ACTION_NULL_POINTER = -3;
    public static final int ACTION_SUCCESS = 0;
    public static final int BAD_REQUEST = 400;
    public static final int CONTINUE = 100;
    public static final int INTERNAL_SERVER_ERROR = 500;
    public static final int INVALID_ACTION = 401;
    public static final int INVALID_ARGS = 402;
    public static final int INVALID_MIME_TYPE = 714;
    public static final int INVALID_RANGE = 416;
    public static final int INVALID_VAR = 404;
    public static final int OK = 200;
    public static final int OUT_OF_SYNC = 403;
    public static final int PARTIAL_CONTENT = 206;
    public static final int PRECONDITION_FAILED = 412;

    /**
     * Browse results arrive as a List of the abstract ContentItem. A receiver must test each
     * element's subtype, such as ContainerItem or FileItem, before it can read subtype fields.
     */
    void onBrowse(boolean success, List<ContentItem> items, int resultCode, String message);

    void onBrowseFileItems(boolean success, List<FileItem> items, int resultCode, String message);

    void onDisableDLNA(boolean success, int resultCode, String message);

    void onEnableDLNA(boolean success, int resultCode, String message);

    /**
     * The queried value comes next to the status: mute here, and protocols and volume in the two
     * methods that follow the same pattern.
     */
    void onGetMute(boolean success, boolean mute, int resultCode, String message);

    void onGetSupportedProtocols(boolean success, String protocols, int resultCode, String message);

    void onGetVolume(boolean success, int volume, int resultCode, String message);

    void onPause(boolean success, int resultCode, String message);

    void onPlay(boolean success, int resultCode, String message);

    void onSeek(boolean success, int resultCode, String message);

    void onSelectRenderDevice(boolean success, int resultCode, String message);

    void onSelectServerDevice(boolean success, int resultCode, String message);

    void onSetMediaMetaData(boolean success, int resultCode, String message);

    void onSetMediaURI(boolean success, int resultCode, String message);

    void onSetMute(boolean success, int resultCode, String message);

    void onSetSubSwitch(boolean success, int resultCode, String message);

    void onSetVolume(boolean success, int resultCode, String message);

    void onStop(boolean success, int resultCode, String message);
}
