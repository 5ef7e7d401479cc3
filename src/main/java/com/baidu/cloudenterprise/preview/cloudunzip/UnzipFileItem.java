/*
 * Plain data holder for one archive entry, with public name, path, size and type fields plus a
 * reference to its adapter.
 */
package com.baidu.cloudenterprise.preview.cloudunzip;

public class UnzipFileItem {
    final UnzipFileListAdapter adapter;
    public String name;
    public String path;
    public long size;
    public int type;

    public UnzipFileItem(UnzipFileListAdapter cadapter) {
        adapter = cadapter;
    }
}
