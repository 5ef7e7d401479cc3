/*
 * Receives the outcome of browserFileItems, with FileItem results instead of ContentItem.
 */
package com.baidu.cyberplayer.dlna;

import java.util.List;

public interface IDLNAServiceProvider$IBrowseFileItemsCallBack {
    void onBrowseFileItems(boolean success, List<FileItem> items, int resultCode, String message);
}
