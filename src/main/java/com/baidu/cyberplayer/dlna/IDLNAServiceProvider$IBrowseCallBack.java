/*
 * Receives the outcome of browser: success, content items, result code and message.
 */
package com.baidu.cyberplayer.dlna;

import java.util.List;

public interface IDLNAServiceProvider$IBrowseCallBack {
    void onBrowse(boolean success, List<ContentItem> items, int resultCode, String message);
}
